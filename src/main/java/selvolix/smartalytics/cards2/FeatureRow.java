/*
 * Inflates the in-app purchase feature row layout and fills its title, description and icon from
 * the given resource ids, styled with the current theme's text color and typefaces.
 */
package selvolix.smartalytics.cards2;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.theme3.AppTheme;

import io.selvolix.zinny.R;

/**
 * feature row of the in-app purchase view
 */
public class FeatureRow extends ViewWrapper<ViewGroup>
{
    public ImageView icon;

    /**
     * title and text are string resource ids resolved through UiUtils, and imageRes is a drawable
     * resource; the inflated root becomes the wrapped view.
     */
    public FeatureRow(int title, int text, int imageRes)
    {
        int titleSize=UiUtils.getDimensionPixelSize2(R.dimen.text_18);
        int textSize=UiUtils.getDimensionPixelSize2(R.dimen.text_14);
        int iconSize=UiUtils.getDimensionPixelSize2(R.dimen.margin_xlarge);

        ViewGroup featureEntry = ((ViewGroup) UiUtils.inflateView(R.layout.view_iap_feature));
        view = featureEntry;
        TextView textView1 = featureEntry.findViewById(R.id.title_text);
        textView1.setText(UiUtils.getString2(title));
        textView1.setTypeface(AppTheme.getRegularTypeface());
        textView1.setTextColor(AppTheme.getTextColor());

        TextView textView2 = featureEntry.findViewById(R.id.description_text);
        textView2.setText(UiUtils.getString2(text));
        textView2.setGravity(Gravity.LEFT);
        textView2.setTextColor(AppTheme.getTextColor());
        textView2.setTypeface(AppTheme.getBoldTypeface());

        icon = featureEntry.findViewById(R.id.feature_image);
        icon.setImageResource(imageRes);
        // The icon is tinted with the same text color as both labels so that it matches them.
        UiUtils.tintImage(icon,AppTheme.getTextColor());
    }
}
