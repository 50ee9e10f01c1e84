/*
 * Resource ids for the file provider paths and the network security config.
 */
package selvolix.smartalytics.config;

public final class XmlIds {

   public static final int file_provider_paths = 2131951619;
   public static final int network_security_config = 2131951620;

}
