/*
 * Builds a panel of purchase offers for one device, grouping the priced listings by offer type,
 * placing the known types first and sorting each group with ProductPriceComparator. showListings
 * is the entry point: it clears the previous rows, rebuilds listingsByOfferType, and then for each
 * group adds a header from buildCategoryHeader, dividers from addDivider and rows from
 * buildListingView. Each row stores its listing as its view tag. A tap reads the listing back and
 * passes it to openOffer, which opens the listing's URL with a VIEW intent and records analytics.
 * The constructor must run first, because it inflates the layout and binds listingsGroup and
 * specsText.
 */
package selvolix.smartalytics.devicebrowser;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.safedk.android.utils.Logger;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.tracking.Event;
import selvolix.smartalytics.market.model.net.sell.DeviceListing;
import selvolix.smartalytics.market.model.net.sell.comparator.ProductPriceComparator;
import selvolix.smartalytics.app2.ColorIds;
import selvolix.smartalytics.evaluation.LayoutIds;
import selvolix.smartalytics.app2.ResIds;
import selvolix.smartalytics.helpdesk.StringIds;
import selvolix.smartalytics.listings.api.ListingsApi;
import selvolix.smartalytics.listings.sort.ListingFormatter;
import selvolix.smartalytics.tool.core.monitor.DeviceMonitorService;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DeviceListingsView extends ViewWrapper<ViewGroup> {
    /**
     * Used only to size seller images, which are drawn at three fifths of this width.
     */
    private int containerWidth;
    protected Map<String, Integer> titleResIds;
    protected Map<String, Integer> subtitleResIds;
    /**
     * Group order for the known offer types. The entries are lowercase, so a key such as "New" is
     * not found here and is sorted with the unknown types after these three.
     */
    protected Vector<String> offerTypeOrder = ObjectUtils.newVector(
        "subscription",
        "new",
        "refurbished");
    protected ViewGroup listingsGroup;
    /**
     * Maps an offer type to its listings, with "?" used when a listing has no type. It is cleared
     * and rebuilt on every showListings call.
     */
    protected HashMap<String, List<DeviceListing>> listingsByOfferType;
    protected Comparator<DeviceListing> priceComparator;
    protected Typeface typeface;
    protected TextView specsText;

    public DeviceListingsView(final int width, final int height) {
        containerWidth = width;

        // Both spellings are mapped because the lookups are case-sensitive. An offer type without a
        // title shows its raw text as the title; one without a subtitle has none.
        titleResIds = ObjectUtils.newHashMap(
            "New", StringIds.listing_title_new,
            "new", StringIds.listing_title_new,
            "Subscription", StringIds.listing_title_subscription,
            "subscription", StringIds.listing_title_subscription);
        subtitleResIds = ObjectUtils.newHashMap(
            "New", StringIds.listing_subtitle_new,
            "new", StringIds.listing_subtitle_new,
            "Subscription", StringIds.listing_subtitle_subscription,
            "subscription", StringIds.listing_subtitle_subscription,
            "Refurbished", StringIds.listing_subtitle_reconditioned,
            "refurbished", StringIds.listing_subtitle_reconditioned);

        AppTheme.getBoldTypeface();

        typeface = AppTheme.getRegularTypeface();

        view = UiUtils.inflateView(LayoutIds.view_device_listings);
        view.setBackgroundColor(AppTheme.getScreenBkColor());

        // Setting a listener makes the root clickable, so taps on its empty areas are consumed
        // here instead of reaching views behind it.
        view.setOnClickListener(v -> {});

        TextView title = (TextView) view.findViewById(ResIds.title_text);

        title.setTextColor(AppTheme.getTextColor());
        title.setTypeface(typeface);

        specsText = (TextView) view.findViewById(ResIds.specs_text);

        specsText.setTextColor(AppTheme.getTextColor());
        specsText.setTypeface(typeface);

        listingsGroup = (ViewGroup) view.findViewById(ResIds.listings_group);
        listingsByOfferType = new HashMap();
        priceComparator = new ProductPriceComparator(true);
    }

    public void showListings(final Collection<DeviceListing> listings) {
        // Clearing happens before the null or empty check, so an empty input leaves an empty list
        // while specsText keeps its previous text.
        listingsGroup.removeAllViews();
        listingsByOfferType.clear();
        if (listings == null || listings.isEmpty()) return;

        String name = null;
        for (final DeviceListing listing : listings) {
            // Listings without a price are dropped before grouping, so a type whose listings all
            // lack a price gets no header.
            if (listing.getPrice() == null) continue;

            String offerType = listing.getOfferType();
            // A null type is grouped under "?". Since "?" has no title mapping, its header shows
            // the raw "?".
            if (offerType == null) offerType = "?";
            List<DeviceListing> l = listingsByOfferType.get(offerType);
            if (l == null) {
                l = new Vector<DeviceListing>();
                listingsByOfferType.put(offerType, l);
            }
            l.add(listing);
        }

        // known offer types come first, any others follow alphabetically
        List<String> keys = new Vector<>();
        for (String key : listingsByOfferType.keySet()) {
            if (!offerTypeOrder.contains(key)) {
                Logger2.logDebug("@#$ found unordered category " + key);
                keys.add(key);
            }
        }
        // The unknown keys are sorted case-sensitively and the known types are then inserted in
        // front. For example, unknown keys {"used", "Bulk"} give [subscription, new, refurbished,
        // Bulk, used]. Known types that have no listings are only logged in the loop below.
        Collections.sort(keys);
        keys.addAll(0, offerTypeOrder);

        for (String offerType : keys) {
            List<DeviceListing> listingsFromOffer = listingsByOfferType.get(offerType);
            if (listingsFromOffer == null || listingsFromOffer.isEmpty()) {
                Logger2.logDebug("@#$ no listings in #" + offerType);
            }
            else {
                listingsGroup.addView(buildCategoryHeader(offerType),
                    ViewFactory.createLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                // Sorts the stored list in place, so listingsByOfferType holds the sorted order
                // afterwards.
                Collections.sort(listingsFromOffer, priceComparator);

                int index = 0;
                for (final DeviceListing listing : listingsFromOffer) {
                    final View listingView = buildListingView(listing);
                    // A divider goes before every listing except the first in its group. The index
                    // also counts listings whose row is null, so a listing with a zero price still
                    // gets a divider but no row.
                    final boolean isFirstView = index++ == 0;
                    if (!isFirstView) {
                        addDivider();
                    }

                    if (listingView != null) {
                        listingsGroup.addView(listingView,
                            ViewFactory.createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }

                    // The spec line takes its name from the first listing in display order, which
                    // is the first entry of the first non-empty group.
                    if (name == null) {
                        name =
                            ListingFormatter.formatListingName(listing);
                    }
                }
            }
        }

        specsText.setText(name);
    }

    /**
     * Adds a full-width line, 2 high, drawn as an empty TextView with a light grey background.
     */
    void addDivider() {
        TextView divider = ViewFactory.createTextView("", 0, 0);
        divider.setBackgroundColor(0xFFF1F1F1);

        LinearLayout.LayoutParams params =
            ViewFactory.createLinearLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);

        listingsGroup.addView(divider, params);
    }

    /**
     * The activity is started before tracking, so a failed start skips the analytics. Any
     * Throwable from parsing the URL, launching or tracking is caught and shown to the user as a
     * broadcast message. The buy event is posted only for a listing with a UUID while
     * DeviceMonitorService is active.
     */
    void openOffer(DeviceListing l) {
        try {
            String targetUrl = l.getTargetUrl();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(targetUrl));

            safeStartActivity(intent);

            final String deviceUuid = l.getUuid();
            if (deviceUuid != null) {
                Analytics2.track(new Event("click_cyns_partner_offer", new Pair("deviceUuid", deviceUuid),
                    new Pair("purchaseUrl", targetUrl)));

                if (DeviceMonitorService.isActive()) {
                    Logger2.logObjects("mkt >devlsthld - sending buy event for :", deviceUuid);
                    // Runs on the thread pool so the click handler does not wait for the API call.
                    ThreadHelper.executeOnThreadPool(() -> ListingsApi.postBuyEvent(deviceUuid));
                }
            }
        }
        catch (Throwable e) {
            Logger2.logError(">devlsthld on listing clicked threw ", e);
            ActivityLauncher.broadcastAction(
                new MessageAction("Error while opening offer, check its URL and UUID."));
        }
    }

    /**
     * Returns null for a null or non-positive price. The struck-through full price is filled in
     * only when it is positive.
     */
    @Nullable
    View buildListingView(DeviceListing listing) {
        Double price = listing.getPrice();

        View v = null;
        if (price != null && price > 0) {
            final View view = v = UiUtils.inflateView(LayoutIds.view_listing);
            TextView text = (TextView) view.findViewById(ResIds.price_text);
            text.setTextColor(AppTheme.getTextColor());
            text.setText(formatPrice(price, listing.getCurrency()));

            Double old = listing.getFullPrice();
            if (old != null && old > 0) {
                text = (TextView) view.findViewById(ResIds.full_price_text);
                text.setPaintFlags(text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                text.setText(formatPrice(old, listing.getCurrency()));
            }

            String sellerImageUrl = listing.getSellerImageUrl();
            if (sellerImageUrl != null) {
                // The image is square at three fifths of the container width; for example, a width
                // of 1080 requests 648 by 648.
                int w = containerWidth * 3 / 5;
                loadSellerImage((ImageView) view.findViewById(ResIds.seller_image), sellerImageUrl, w, w);
            }

            view.setTag(listing);
            // The listener reads the listing from the tag instead of capturing it, so whatever tag
            // the view holds decides which offer opens.
            view.setOnClickListener(v1 -> { 
            	DeviceListing listingFromView = (DeviceListing) v1.getTag();
                openOffer(listingFromView);
            });
        }
        return v;
    }

    @SuppressWarnings("checkstyle:AvoidNestedBlocks")
    void loadSellerImage(final ImageView imageView, final String sellerImageUrl, int width, int height) {
        // Glide ties the request to the ImageView's lifecycle, loads it asynchronously and decodes
        // it at the override size.
        Glide.with(imageView)
            .load(sellerImageUrl)
            .override(width, height)
            .into(imageView);
    }

    /**
     * The title comes from titleResIds, or falls back to the raw offer type. The subtitle is
     * hidden with GONE when the type has no mapping.
     */
    View buildCategoryHeader(final String offerType) {
        int color = UiUtils.getColor(ColorIds.black);

        View view = UiUtils.inflateView(LayoutIds.view_listing_category);

        TextView text = (TextView) view.findViewById(ResIds.title_text);
        Integer resId = titleResIds.get(offerType);
        text.setText(resId == null ? offerType : UiUtils.getString2(resId));
        text.setTypeface(typeface);
        text.setTextColor(AppTheme.getTextColor());

        resId = subtitleResIds.get(offerType);
        text = (TextView) view.findViewById(ResIds.subtitle_text);
        if (resId != null) {
            text.setText(UiUtils.getString2(resId));
            AppTheme.getTextStyle().applyAll(text);
        }
        else {
            text.setVisibility(View.GONE);
        }

        return view;
    }

    String formatPrice(final double price, final String currency) {
        // Gives the currency symbol, a space, then the price rounded half-up to whole units with
        // the default locale's grouping. For example, 1234.5 becomes "<symbol> 1,235" in an
        // English locale.
        return String.format("%s %,.0f", Formats.currencySymbol(currency), price);
    }

    /**
     * A null intent is ignored; any other intent is handed to ActivityLauncher.
     */
    public static void safeStartActivity(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lfuturedecoded/smartalytics/c/f;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        ActivityLauncher.startActivity(intent);
    }
}
