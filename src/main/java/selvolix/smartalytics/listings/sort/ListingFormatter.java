/*
 * Builds a display name for a device listing from its brand and model.
 */
package selvolix.smartalytics.listings.sort;

import androidx.annotation.NonNull;

import selvolix.smartalytics.market.model.net.sell.DeviceListing;

public class ListingFormatter {

    @NonNull
    public static String formatListingName(DeviceListing listings){
        StringBuilder res = new StringBuilder();
        String brand = listings.getBrand();
        // A null part is skipped, so brand X with no model gives "X " with a trailing space, and
        // two nulls give an empty string.
        if (brand != null){
            res.append(brand);
            res.append(" ");
        }
        String model = listings.getModel();
        if(model != null){
            res.append(model);
        }
        return res.toString();
    }
}
