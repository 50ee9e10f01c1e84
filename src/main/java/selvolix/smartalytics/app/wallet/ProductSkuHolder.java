/*
 * Holds one process-wide list of product SKUs that any caller can replace or read.
 */
package selvolix.smartalytics.app.wallet;

import java.util.List;

public class ProductSkuHolder {

	private static List<String> skus;

	public static void setSkus(List<String> skus) {
		ProductSkuHolder.skus = skus;
	}

	public static List<String> getSkus() {
		return skus;
	}
}
