/*
 * Shows recommendations as pager pages. Each page is a vertical card with the summary text above
 * an image that Glide loads from the recommendation's image URL. The constructor copies the given
 * list into its own Vector, so later changes to the caller's list are not reflected, and null
 * gives an empty pager. Tapping the image records an analytics event and opens the target URL
 * through a view intent sent to startActivitySafely. Pages are added in instantiateItem and
 * removed in destroyItem, and each view serves as its own key.
 */
package selvolix.smartalytics.pager;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.safedk.android.utils.Logger;

import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.eval.model.net.Recommendation;
import selvolix.smartalytics.evaluation.Dimens;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.theme3.AppTheme;

import java.util.List;
import java.util.Vector;

public class RecommendationPagerAdapter extends PagerAdapter {

    List<Recommendation> recommendations;
    /**
     * Left, right and bottom margin of the summary text, taken from the small margin dimension.
     */
    int padding;
    /**
     * Fixed pixel height of every image; the width always matches the card.
     */
    int imageHeight;

    public RecommendationPagerAdapter(List<Recommendation> recommendations, int imageHeight) {
        this.imageHeight = imageHeight;
        this.recommendations = new Vector<>();
        padding =  UiUtils.getDimensionPixelSize2(Dimens.margin_small);
        if (recommendations != null) {
            this.recommendations.addAll(recommendations);
        }
    }

    @Override
    public int getCount() {
        return recommendations.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Recommendation item = recommendations.get(position);
        View itemView = createItemView(item);
        container.addView(itemView);
        return itemView;
    }

    /**
     * Item views are removed from the container when a page leaves the pager.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    protected View createItemView(Recommendation item) {

        TextView description =
                ViewFactory.textView(
                        LayoutParamsFactory.marginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, padding, 0, padding, padding),
                        item.getSummary(),
                        AppTheme.getTextColor(),
                        ViewProps.textSize(16f),
                        AppTheme.getRegularTypeface());

        // CENTER_INSIDE shrinks a larger image to fit both the card width and imageHeight but
        // never enlarges a smaller one. The tap handler captures this item's target URL.
        ImageView image = ViewFactory.imageView(
                LayoutParamsFactory.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight),
                ImageView.ScaleType.CENTER_INSIDE,
                ViewProps.viewAction(v -> openUrl(item.getTargetUrl())));

        ImageView imageView = image;
        // The card exists before the image is loaded. Glide fills the image view once loading
        // finishes, so at first the card shows an empty area imageHeight pixels tall.
        LinearLayout itemView =
                ViewFactory.verticalLinearLayout(
                        LayoutParamsFactory.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT),
                        ViewProps.padding(0, UiUtils.getDimensionPixelSize2(Dimens.margin_small)),
                        description,
                        image,
                        ViewProps.background(AppTheme.getCardDrawable()));

        ((RequestBuilder) Glide.with(image).load(item.getImageUrl()).centerInside()).into(imageView);
        return itemView;
    }

    /**
     * Any Throwable from tracking, URI parsing or the launch, including a null URL, is logged and
     * swallowed, so a bad URL never escapes the click handler.
     */
    void openUrl(String url) {
        try {
            Analytics2.trackName("click_product_rec");
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            startActivitySafely(browserIntent);
        } catch (Throwable t) {
            Logger2.logDefault(">recad open browser threw ", t);
        }
    }

    // logs the launch for the SafeDK instrumentation before starting the activity
    public static void startActivitySafely(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lfuturedecoded/smartalytics/c/f;->startActivity(Landroid/content/Intent;)V");
        // A null intent returns quietly after the log line has already been written.
        if(intent == null) { return; }
        ActivityLauncher.startActivity(intent);
    }

    /**
     * Returns the same value as getCount, for callers that work outside the PagerAdapter API.
     */
    public int pageCount() {
        return getCount();
    }
}
