/*
 * Groups DeviceListing offers that share one device key, tracking the lowest and highest non-null
 * price, the currency of the last priced listing and the matching score of the last listing added.
 * Prices update incrementally through updatePriceBounds as listings arrive.
 */
package selvolix.smartalytics.market.model.net.sell;

import androidx.annotation.NonNull;

import selvolix.smartalytics.convert.Formats;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ListingLineup {
	/**
	 * DeviceListing defines no equals or hashCode, so only re-adding the very same instance is
	 * ignored; bounds and score still update in that case.
	 */
	protected Set <DeviceListing> listings;
	protected String deviceKey;
	protected Double minPrice;
	protected Double maxPrice;
	protected String currency;
	protected Double matchingScore;
	
	public ListingLineup (final String deviceKey) {
		this (deviceKey, null);
	}
	
	/**
	 * Unlike addListing, listings given here are kept without comparing their device key; a null
	 * collection gives an empty lineup.
	 */
	public ListingLineup (final String deviceKey, final Collection <DeviceListing> listings) {
		this.deviceKey = deviceKey;
		this.listings = new HashSet <> ();
		if (listings != null) {
			for (DeviceListing l : listings) {
				updatePriceBounds (l);
				matchingScore = l.matchingScore;
				this.listings.add (l);
			}
		}
	}
	
	/**
	 * Returns false and changes nothing when the listing's key differs; deviceKey must be
	 * non-null.
	 */
	public boolean addListing (final DeviceListing listing) {
		boolean ok = false;
		final String key = listing.getDeviceKey ();
		if (deviceKey.equals (key)) {
			listings.add (listing);
			updatePriceBounds (listing);
			matchingScore = listing.matchingScore;
			ok = true;
		}
		return ok;
	}
	
	public String getCurrency () {
		return currency;
	}
	
	public String getDeviceKey () {
		return deviceKey;
	}
	
	public Set <DeviceListing> getListings () {
		return listings;
	}
	
	public Double getMatchingScore () {
		return matchingScore;
	}
	
	public Double getMaxPrice () {
		return maxPrice;
	}
	
	public Double getMinPrice () {
		return minPrice;
	}
	
	public void setMatchingScore (final Double matchingScore) {
		this.matchingScore = matchingScore;
	}
	
	@NonNull
	@Override
	public String toString () {
		return "L# " + deviceKey + " $" + minPrice + " #" + (matchingScore == null ? "null" : Formats.formatDoubleFixed (matchingScore * 100, 0));
	}
	
	/**
	 * For prices 300, 250 and 400 the bounds end at min 250 and max 400.
	 */
	public void updatePriceBounds (final DeviceListing l) {
		final Double price = l.getPrice ();
		if (price != null) {
			currency = l.getCurrency ();
			if (minPrice == null || minPrice > price) {
				minPrice = price;
			}
			if (maxPrice == null || maxPrice < price) {
				maxPrice = price;
			}
		}
	}
}
