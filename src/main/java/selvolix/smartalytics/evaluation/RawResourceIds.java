/*
 * Holds five fixed int identifiers for raw resources, so callers refer to them by name rather than
 * by value.
 */
package selvolix.smartalytics.evaluation;

public final class RawResourceIds {

	public static final int beep = 2131689472;
	public static final int default_config = 2131689475;
	public static final int fallback_terms = 2131689476;
	public static final int omsdk_v_1_0 = 2131689478;
	public static final int public_key = 2131689479;
}
