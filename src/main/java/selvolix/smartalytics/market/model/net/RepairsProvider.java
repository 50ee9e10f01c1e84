package selvolix.smartalytics.market.model.net;

/**
 * The repairs part of a service provider ("partnerService"): only the fields every provider has.
 */
public class RepairsProvider extends BaseProvider {
}
