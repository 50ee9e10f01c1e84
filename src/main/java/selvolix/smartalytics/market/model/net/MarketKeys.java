package selvolix.smartalytics.market.model.net;

/**
 * Names shared by the net model classes that implement this interface. JSK_ constants tag fields,
 * and URL_PARAM_ constants name request parameters.
 */
public interface MarketKeys {
  String JSK_ = "";
  String JSK_ADDRESS = "address";
  String JSK_ALIAS = "alias";
  String JSK_BRAND = "brand";
  String JSK_BUYBACK_PROVIDER = "partnerBuyback";
  String JSK_CITY = "city";
  String JSK_CONTACT = "contact";
  String JSK_CURRENCY = "currency";
  String JSK_DESCRIPTION = "description";
  String JSK_ID = "id";
  String JSK_LATITUDE = "latitude";
  /**
   * Several values differ from their constant names ("logo", "prio", "modelSubversion"), so match
   * by the string value, not the constant name.
   */
  String JSK_LOGO_URL = "logo";
  String JSK_LONGITUDE = "longitude";
  String JSK_NAME = "name";
  /* Buyback product price indicators */
  String JSK_PRICE_A = "priceCatA";
  String JSK_PRICE_B = "priceCatB";
  String JSK_PRICE_C = "priceCatC";
  String JSK_PRICE_D = "priceCatD";
  String JSK_PRIORITY = "prio";
  /**
   * The name of the field holding the {@link Product} information in a {@link BuybackProductQuote}.
   */
  String JSK_PRODUCT = "modelSubversion";
  String JSK_PRODUCT_MODEL = "model";
  /**
   * The name of the list of {@link BuybackProductQuote}s within a {@link BuybackProvider} response.
   */
  String JSK_PRODUCT_QUOTES = "partnerBuybackModelList";
  /**
   * The name of the list of {@link Store}s within a service provider response.
   */
  String JSK_PROVIDER_STORES = "partnerStoreList";
  /**
   * The name of the field holding the {@link RepairsProvider} information.
   */
  String JSK_REPAIRS_PROVIDER = "partnerService";
  String JSK_SCHEDULE = "schedule";
  String JSK_TERMS = "termsConditions";
  String JSK_TEXT = "text";
  String JSV_ = "";
  String URL_PARAM_ASN = "asn";
  String URL_PARAM_COUNTRY = "country";
}
