/*
 * Selection card in which each item row shows an add or remove icon; tapping a row flips its
 * membership in selected and swaps the icon. bindSelection stores the shown icon as the image's
 * tag, and onItemClick reads that tag back to decide whether the tap adds or removes, so the two
 * must stay in step. Icons come from SVG assets with Android system drawables as fallbacks, and
 * setupActions adds a single confirm button wired to onSelectClick.
 */
package selvolix.smartalytics.devicebrowser;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caverock.androidsvg.SVG;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.cards2.SelectionCard;
import selvolix.smartalytics.convert.Function;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.app2.DimenIds;
import selvolix.smartalytics.devicebrowser.ResIds;
import selvolix.smartalytics.helpdesk.StringIds;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.ThemeRegistry;
import selvolix.smartalytics.ui.view.FullyRoundedButton;
import selvolix.smartalytics.ui.view.chart.RelativeRect;
import selvolix.smartalytics.ui.view.chart.TextMarker;

import java.util.List;

public class PropertyToggleItem<D> extends SelectionCard<D> {

    public Drawable addIcon;
    public Drawable removeIcon;
    public int padding;
    Typeface typeface;

    public PropertyToggleItem(@Nullable String title,
                              @NonNull Function<D, View> itemRenderer,
                              int padding, int gutter) {
        super(title);
        this.itemRenderer = itemRenderer;
        view.setBackgroundColor(AppTheme.getScreenBkColor());
        view.setPadding(padding, 0, padding, padding);

        // Stored before setupActions runs, since that uses it as the button's top margin.
        this.padding = padding;
        UiUtils.getDimensionPixelSize(DimenIds.margin_medium);

        // If either SVG asset fails to load or render, the matching Android system icon is used
        // instead.
        try {
            SVG svg1 = SVG.getFromAsset(Session.getAssets(), "v_add_green.svg");
            addIcon = new PictureDrawable(svg1.renderToPicture());
        }
        catch (Throwable e) {
            addIcon = UiUtils.getDrawable(android.R.drawable.ic_input_add);
        }

        try {
            SVG svg1 = SVG.getFromAsset(Session.getAssets(), "v_remove_red.svg");
            removeIcon = new PictureDrawable(svg1.renderToPicture());
        }
        catch (Throwable e) {
            removeIcon = UiUtils.getDrawable(android.R.drawable.ic_delete);
        }

        AppTheme.getBoldTypeface();
        typeface = AppTheme.getRegularTypeface();
        titleText.setTypeface(typeface);
        setupActions();
    }

    /**
     * Replaces the card's selection with the elements of selected, then hands the full items list
     * to setItems.
     */
    protected SelectionCard<D> updateItems(@NonNull List<D> items, @NonNull List<D> selected) {
        this.selected.clear();
        this.selected.addAll(selected);
        super.setItems(items);
        return this;
    }

    @Override
    protected void onItemClick(View widget) {
        // Taps on views without a tag are ignored.
        Object item = widget.getTag();
        if (item != null) {
            ImageView imageView = widget.findViewById(ResIds.item_image);
            Object clickMode = UiUtils.getTagOfType(imageView, Object.class);
            // Compared against the addIcon instance itself: a row currently showing the add icon
            // is added, any other row is removed.
            boolean adding = addIcon.equals(clickMode);

            Logger2.logDebug("###$ clicked " + item + " : " + adding);
            if (adding) {
                selected.add((D) item);
                Logger2.logDebug("###$ added " + item);
            }
            else {
                selected.remove(item);
                Logger2.logDebug("###$ removed " + item);
            }

            // Flips the icon, so the next tap on this row does the opposite.
            bindSelection(widget, adding);
        }
    }

    /**
     * Clears the actions group first, so it ends up holding only this one full-width confirm
     * button with an upper-case label.
     */
    void setupActions() {
        ViewGroup actionsGroup = view.findViewById(ResIds.actions_group);
        actionsGroup.removeAllViews();

        FullyRoundedButton selectButton = new FullyRoundedButton(view.getContext(), null);
        TextMarker label = selectButton.addTextLayer(UiUtils.getString(StringIds.filters_update_properties), Color.WHITE,
                new RelativeRect(0.2f, 0.25f));
        label.setAutoSize(false);
        label.setUppercase(true);

        ThemeRegistry.getTheme("market_RndButtonTheme").applyAll(selectButton);

        LinearLayout.LayoutParams params = ViewFactory.createLinearLayoutParams(-1, -2);
        params.topMargin = padding;

        actionsGroup.addView(selectButton, params);
        selectButton.setOnClickListener(this::onSelectClick);
    }

    /**
     * Makes the image gutter pixels square and draws it on a software layer, on which the
     * Picture-backed SVG icons render.
     */
    public static void setIconSize(ImageView imageView, int gutter) {
        imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewGroup.LayoutParams params = UiUtils.getLayoutParams(imageView);
        params.width = gutter;
        params.height = gutter;
    }

    /**
     * add true means the item is selected, so it shows the remove icon; the same drawable goes
     * into the tag that onItemClick reads.
     */
    @Override
    protected void bindSelection(View view, boolean add) {
        ImageView itemImage = view.findViewById(ResIds.item_image);

        Drawable uiAddRemove = add ? removeIcon : addIcon;
        itemImage.setImageDrawable(uiAddRemove);
        itemImage.setTag(uiAddRemove);
    }
}
