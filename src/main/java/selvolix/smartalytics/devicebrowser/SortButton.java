/*
 * Inflates a sort button layout and tags the root view with this wrapper so the wrapper can be
 * found from the view. It draws a filled border shape behind the content on a CompositeView.
 * setSelected swaps that fill between two theme colours and invalidates the composite view so the
 * change is redrawn.
 */
package selvolix.smartalytics.devicebrowser;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.listings.LayoutIds;
import selvolix.smartalytics.listings.ResIds;
import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.market.model.view.SortOrder;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.ui.view.CompositeView;
import selvolix.smartalytics.ui.view.chart.BorderRenderer;
import selvolix.smartalytics.ui.view.chart.RelativeRect;

public class SortButton extends ViewWrapper<View> {

    public SortOrder sortOrder;

    CompositeView compositeView;
    TextView titleText;
    ImageView iconImage;

    BorderRenderer shapeLayer;
    /**
     * Field initialisers run before the constructor body, so the first fill set there already uses
     * these theme colours.
     */
    int normalColor = AppTheme.getActionColor();
    int selectedColor = AppTheme.getGreen2Color();

    public SortButton() {
        view = UiUtils.inflateView(LayoutIds.view_sort_button);
        view.setTag(this);
        compositeView = view.findViewById(ResIds.composite_view);
        titleText = view.findViewById(ResIds.title_text);
        titleText.setTypeface(FontCache.getRegularTypeface());
        iconImage = view.findViewById(ResIds.icon_image);
        this.shapeLayer = new BorderRenderer();
        shapeLayer.setRelativeBounds(new RelativeRect(0f, 0f));

        shapeLayer.setColor2(normalColor);
        shapeLayer.setFilled(true);
        compositeView.addLayer(shapeLayer);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setIcon(Drawable drawable) {
        iconImage.setImageDrawable(drawable);
    }

    public void setSelected(boolean f) {
        shapeLayer.setColor2(f ? selectedColor : normalColor);
        // Only the composite view is invalidated, because the fill lives in its layer rather than
        // in the title or icon.
        compositeView.invalidate();
    }
}
