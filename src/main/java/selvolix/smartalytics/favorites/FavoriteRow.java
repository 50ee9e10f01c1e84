/*
 * Builds and fills one row of the favorites chooser list: a card icon on the left, an add/remove
 * toggle on the right and a label stretched between them. The constructor creates the three views
 * once inside a RelativeLayout, and bind then reuses them for whatever item the adapter holds at a
 * position. The item's description serves as the favorite key. Rows without one show only the
 * label in regular type, while keyed rows show both icons and a bold label, with the toggle picked
 * from the current Favorites membership.
 */
package selvolix.smartalytics.favorites;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.adapters.ViewFactoryAdapter;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.cards2.ItemBinder;
import selvolix.smartalytics.app2.items.TextItem;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.TextStyle;
import selvolix.smartalytics.cards.Favorites;

import io.selvolix.zinny.R;

public class FavoriteRow extends ItemBinder<TextItem, RelativeLayout> {

    /**
     * View ids that the label's RIGHT_OF and LEFT_OF rules point at; they must differ from each
     * other and from other ids in the row for the rules to resolve.
     */
    private static final int FAV_IMG_ID = 32579;
    private static final int ADD_REMOVE_BUTTON_ID = 32581;

    protected int iconSize;
    protected int minSize;
    protected ImageView favIcon;
    protected ImageView toggleIcon;
    protected TextView label;

    /**
     * Optional style; when set it is applied to the label at the end of every bind, after the
     * theme typeface and color chosen there.
     */
    protected TextStyle callback;


    public FavoriteRow(@Nullable Integer idealIconSize) {
        // A null size falls back to WRAP_CONTENT, which Android defines as -2, so the icon views
        // size themselves to their drawables.
        final int size = idealIconSize == null ? ViewGroup.LayoutParams.WRAP_CONTENT : idealIconSize;
        iconSize = size;
        // minSize is the pixel size the toggle SVG is rendered at. Sizes of 10 or less, including
        // the -2 from a null argument, fall back to 32; for example 8 gives 32 while 24 stays 24.
        minSize = size > 10 ? size : 32;

        final RelativeLayout.LayoutParams favIconParams = LayoutParamsFactory.relativeLayoutParams(iconSize, iconSize);
        ViewFactory.apply(favIconParams, p -> {
            p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            p.addRule(RelativeLayout.CENTER_VERTICAL);
        });
        favIcon = ViewFactory.imageView(ViewProps.withId(FAV_IMG_ID), favIconParams, ImageView.ScaleType.CENTER_INSIDE);

        // The toggle gets no start margin plus the small and tiny margins, which keep it off the
        // row's right edge.
        final RelativeLayout.LayoutParams toggleParams = LayoutParamsFactory.relativeLayoutParams(iconSize, iconSize, 0,
                UiUtils.getDimensionPixelSize2(R.dimen.margin_small), UiUtils.getDimensionPixelSize2(R.dimen.margin_tiny));
        ViewFactory.apply(toggleParams, p -> {
            p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            p.addRule(RelativeLayout.CENTER_VERTICAL);
        });
        toggleIcon = ViewFactory.imageView(ViewProps.withId(ADD_REMOVE_BUTTON_ID), toggleParams, ImageView.ScaleType.CENTER_INSIDE);

        // The label is MATCH_PARENT wide, but the RIGHT_OF and LEFT_OF rules below clip it to the
        // space between the two icons.
        final RelativeLayout.LayoutParams labelParams = LayoutParamsFactory.relativeLayoutParams(
                MATCH_PARENT, WRAP_CONTENT, UiUtils.getDimensionPixelSize2(R.dimen.margin_small), UiUtils.getDimensionPixelSize2(R.dimen.margin_tiny));
        ViewFactory.apply(labelParams, p -> {
            p.addRule(RelativeLayout.RIGHT_OF, FAV_IMG_ID);
            p.addRule(RelativeLayout.LEFT_OF, ADD_REMOVE_BUTTON_ID);
            p.addRule(RelativeLayout.CENTER_VERTICAL);
        });
        label = ViewFactory.textView(labelParams);

        this.view = ViewFactory.relativeLayout(favIcon, toggleIcon, label,
                ViewProps.padding(new int[]{UiUtils.getDimensionPixelSize2(R.dimen.margin_medium)}));
    }

    @Override
    public void bind(ViewFactoryAdapter<TextItem> viewFactoryAdapter, int pos) {
        final TextItem item = viewFactoryAdapter.getItem(pos);
        final String key = item.getDescription();

        // Visibility, typeface and color are set in both branches because a row view is reused for
        // other positions and would otherwise keep the previous item's state.
        if (key == null) {
            // rows without a key show no icons
            this.favIcon.setVisibility(View.GONE);
            this.toggleIcon.setVisibility(View.GONE);
            this.label.setTypeface(AppTheme.getRegularTypeface());
            this.label.setTextColor(AppTheme.getTextColor());
        } else {
            this.favIcon.setVisibility(View.VISIBLE);
            this.toggleIcon.setVisibility(View.VISIBLE);

            this.favIcon.setImageDrawable(item.getIcon());
            this.favIcon.setColorFilter(AppTheme.getTextColor());

            // A red remove icon is shown for keys already in Favorites and a green add icon
            // otherwise; when the list is rebound after a change, the choice is made again and the
            // icon flips.
            String resource = Favorites.contains(key) ? "v_remove_ream_red.svg" : "v_add_ream_green.svg";
            Drawable icon = selvolix.smartalytics.app2.ViewFactory.createSvgDrawable(resource, this.minSize, this.minSize, Color.TRANSPARENT);
            this.toggleIcon.setImageDrawable(icon);

            this.label.setTypeface(AppTheme.getBoldTypeface());
            this.label.setTextColor(AppTheme.getTextColor());
        }

        this.label.setText(item.getText());

        if (callback != null)
            callback.applyAll(this.label);
    }
}
