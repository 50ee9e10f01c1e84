/*
 * Renders a StaticItem as a row with a left icon, an optional right-side selected icon and a
 * two-line text column between them. createHolder builds the view tree once and tags each view
 * with a fixed integer id. bindHolder later finds those views by the same ids through
 * holder.findContentView, then rewrites the icons, texts, style, background and click handling
 * from the item. Because bindHolder casts what it finds by id, any view built here must keep its
 * id, and a subclass that builds its own tree needs matching ids for the views bindHolder reads.
 */
package selvolix.smartalytics.card.render;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static selvolix.smartalytics.core.ThreadHelper.runSafely;
import static selvolix.smartalytics.core.logging.Logger2.logObjects;
import static selvolix.smartalytics.ui.builder.LayoutParamsFactory.layoutParams;
import static selvolix.smartalytics.ui.builder.LayoutParamsFactory.relativeLayoutParams;
import static selvolix.smartalytics.ui.builder.ViewFactory.applyProperty;
import static selvolix.smartalytics.ui.builder.ViewFactory.imageView;
import static selvolix.smartalytics.ui.builder.ViewFactory.relativeLayout;
import static selvolix.smartalytics.ui.builder.ViewFactory.textView;
import static selvolix.smartalytics.ui.builder.ViewFactory.verticalLinearLayout;
import static selvolix.smartalytics.ui.builder.ViewProps.linearGravity;
import static selvolix.smartalytics.ui.builder.ViewProps.textColor;
import static selvolix.smartalytics.ui.builder.ViewProps.textGravity;
import static selvolix.smartalytics.ui.builder.ViewProps.textSize;
import static selvolix.smartalytics.ui.builder.ViewProps.withId;
import static selvolix.smartalytics.config2.TextThemes.groteskBoldTheme;
import static selvolix.smartalytics.theme3.AppTheme.getTextColor;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.app2.DimenIds;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.grid.TileContainer;
import selvolix.smartalytics.app2.items.model.StaticItem;

/**
 * The type parameter D is only passed through to BaseCardRenderer; the methods here work with
 * StaticItem.
 */
public class ImageTextCard<D> extends BaseCardRenderer<D> {
    @SuppressWarnings("unchecked")
    @Override
    public TileContainer createHolder(StaticItem item) {
        TileContainer holder = newHolder(item);
        holder.filter(v -> v instanceof StaticItem);
        RelativeLayout rootView = holder.getView();
        RelativeLayout.LayoutParams iconParams = relativeLayoutParams(WRAP_CONTENT,
                WRAP_CONTENT,
                UiUtils.getDimensionPixelSize2(DimenIds.margin_default),
                UiUtils.getDimensionPixelSize2(DimenIds.margin_small),
                UiUtils.getDimensionPixelSize2(DimenIds.margin_default),
                UiUtils.getDimensionPixelSize2(DimenIds.margin_small));
        // The icon is anchored to the parent's left edge and the selected icon to the right edge.
        // The text column is positioned relative to the icon ids instead.
        applyProperty(iconParams, p -> {
            p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            p.addRule(RelativeLayout.CENTER_VERTICAL);
        });
        // The selected icon fills the row height and takes a single small-margin value.
        RelativeLayout.LayoutParams selectedIconParams = relativeLayoutParams(WRAP_CONTENT, MATCH_PARENT,
                UiUtils.getDimensionPixelSize2(DimenIds.margin_small));
        applyProperty(selectedIconParams, p -> {
            p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            p.addRule(RelativeLayout.CENTER_VERTICAL);
        });
        RelativeLayout.LayoutParams textParams = relativeLayoutParams(WRAP_CONTENT,
                MATCH_PARENT,
                UiUtils.getDimensionPixelSize2(DimenIds.margin_tiny),
                UiUtils.getDimensionPixelSize2(DimenIds.margin_small),
                UiUtils.getDimensionPixelSize2(DimenIds.margin_tiny),
                UiUtils.getDimensionPixelSize2(DimenIds.margin_tiny));
        // RIGHT_OF 10101 and LEFT_OF 10102 fit the text column between the two icons. These
        // literals must match the withId values given to the two ImageViews below.
        applyProperty(textParams, p -> {
            p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            p.addRule(RelativeLayout.RIGHT_OF, 10101);
            p.addRule(RelativeLayout.LEFT_OF, 10102);
        });
        // The inner RelativeLayout 21401 spans the full width at item.getHeight(). bindHolder
        // later replaces its background from the item.
        rootView.addView(relativeLayout(
                withId(21401),
                imageView(
                        withId(10101),
                        iconParams,
                        item.getIcon()
                ),
                imageView(
                        selectedIconParams,
                        withId(10102),
                        item.getSelectedIcon()
                ),
                verticalLinearLayout(
                        textParams,
                        linearGravity(Gravity.CENTER_VERTICAL),
                        textView(
                                layoutParams(WRAP_CONTENT, WRAP_CONTENT),
                                withId(10105),
                                textGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL),
                                item.getSubtitle(),
                                groteskBoldTheme(),
                                textSize(17f),
                                textColor(getTextColor())
                        ),
                        textView(
                                layoutParams(WRAP_CONTENT, WRAP_CONTENT),
                                withId(10106),
                                textSize(17f),
                                textGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL),
                                item.getTitle(),
                                item.getStyle(),
                                textColor(getTextColor())
                        )
                )
        ), layoutParams(MATCH_PARENT, item.getHeight()));

        return holder;
    }

    /**
     * Rebinds an existing holder to an item. Every view it touches is looked up by id, so it can
     * run again and again on the same holder with different items.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void bindHolder(TileContainer holder, StaticItem item) {
        applyBackground(holder, item);
        RelativeLayout rootView = holder.getView();

        // A null icon hides the view with GONE rather than leaving the old drawable in place. This
        // way a reused holder does not show the previous item's icon.
        ImageView imageView = (ImageView) holder.findContentView(10101);
        Drawable icon = item.getIcon();
        if (icon != null) {
            imageView.setVisibility(VISIBLE);
            imageView.setImageDrawable(icon);
        } else {
            imageView.setVisibility(GONE);
        }
        // The selected icon follows the same rule. A GONE view takes no space, so the
        // RelativeLayout lays out the row as if that icon were absent.
        ImageView imageView2 = (ImageView) holder.findContentView(10102);
        Drawable selectedIcon = item.getSelectedIcon();
        if (selectedIcon != null) {
            imageView2.setVisibility(VISIBLE);
            imageView2.setImageDrawable(selectedIcon);
        } else {
            imageView2.setVisibility(GONE);
        }

        // Both the subtitle and the title lines are rebound here.
        TextView subtitleView = (TextView) holder.findContentView(10105);
        subtitleView.setText(item.getSubtitle());
        TextView textView = (TextView)holder.findContentView(10106);
        textView.setText(item.getTitle());
        // The item's style is applied inside runSafely, and the handler passed with it sends any
        // exception to logObjects.
        runSafely((ThrowingRunnable) ()-> {
            item.getStyle().applyAll(textView);
        }, ex-> logObjects(ex));

        // This view is looked up through rootView rather than the holder. Its background is
        // replaced with item.getBackground() on every bind, after applyBackground has handled the
        // holder.
        View v = rootView.findViewById(21401);
        v.setBackground(item.getBackground());

        // setOnClickListener marks a view clickable, and clearing the listener alone would not
        // undo that. So when the item has no listener, the old listener is removed and clickable
        // is reset explicitly, which keeps a reused row from staying clickable.
        if (item.getClickListener() != null) {
            rootView.setOnClickListener(v2 -> item.getClickListener().accept(v2));
        } else {
            rootView.setOnClickListener(null);
            rootView.setClickable(false);
        }
    }


}
