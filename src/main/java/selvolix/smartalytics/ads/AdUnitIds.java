/*
 * Maps relative ad names to ad unit ids and falls back to a default id. The lookup map exists only
 * after setDefaultAdUnitId has run. Before that, the lookup in getAdUnitId throws, is logged, and
 * the default is returned.
 */
package selvolix.smartalytics.ads;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ObjectUtils;

import java.util.Map;

public class AdUnitIds {

	private static String defaultAdUnitId = "ca-app-pub-3940256099942544/6300978111";
	private static Map<String, String> adUnitMap;

	public static String getAdUnitId(@Nullable String relativeId) {
		String adUnitId = ObjectUtils.callOrDefaultLogged(() -> adUnitMap.get(relativeId), null);
		return (adUnitId == null) ? defaultAdUnitId : adUnitId;
	}

	public static void setDefaultAdUnitId(@Nullable String adUnitId) {
		// Null restores the built-in default instead of clearing it.
		defaultAdUnitId = (adUnitId == null) ? "ca-app-pub-3940256099942544/6300978111" : adUnitId;
		adUnitMap = ObjectUtils.newHashMap("kad_banner", "YOUR_BANNER_AD_UNIT_ID",
				"k_ad_native_featuresTable", "YOUR_NATIVE_AD_UNIT_ID");
	}


}
