package selvolix.smartalytics.config;

/**
 * Base addresses of the servers the app calls. Each one is read from a system property on every
 * call and defaults to the address the code names, so a run can point the app at another server
 * (the tests and the start point them at a replacement on 127.0.0.1).
 */
public final class ServerHosts {

   /** Scheme and host of the device-management and collector APIs, no trailing slash. */
   public static String api() {
      return System.getProperty("server.api", "https://api.devicestats.example");
   }

   /** Bare host name allowed by the pinning config. */
   public static String hub() {
      return System.getProperty("server.hub", "hub.devicestats.example");
   }

   /** Survey and chat-bot pages. */
   public static String cdn() {
      return System.getProperty("server.cdn", "https://cdn.example");
   }

   public static String chatCdn() {
      return System.getProperty("server.cdn.chat", "https://cdn.chat.example");
   }

   public static String coverageCdn() {
      return System.getProperty("server.cdn.coverage", "https://cdn.coverage.example");
   }

   public static String speedTest() {
      return System.getProperty("server.speed", "https://speed.example");
   }

   /** Full URL answering the caller's public IP as plain text. */
   public static String ipLookup() {
      return System.getProperty("server.ip", "https://api.ipify.org");
   }

   public static String ntpHost() {
      return System.getProperty("server.ntp", "time.windows.com");
   }

   public static int ntpPort() {
      return Integer.getInteger("server.ntp.port", 123);
   }

   /** The host actually pinged for a ping target the code names; one setting for all targets. */
   public static String pingTarget(String host) {
      return System.getProperty("server.ping", host);
   }
}
