/*
 * Resource ids for a default config, fallback terms and a public key.
 */
package selvolix.smartalytics.config;

public final class ConfigIds {

   public static final int default_config = 2131689475;
   public static final int fallback_terms = 2131689476;
   public static final int public_key = 2131689479;

}
