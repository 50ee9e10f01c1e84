/*
 * Renders a StaticItem as a card with an icon on the left, a selected-icon on the right and a
 * bottom-aligned title between them. createHolder builds the views once with fixed ids. bindHolder
 * finds them by those ids and sets drawables, visibility, text, style, background and the click
 * listener for the current item.
 */
package selvolix.smartalytics.card.render;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import selvolix.smartalytics.app2.DimenIds;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.grid.TileContainer;
import selvolix.smartalytics.app2.items.model.StaticItem;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.core.logging.Logger2;

public class ImageTextCardRenderer<D> extends BaseCardRenderer<D> {

    @Override
    public TileContainer createHolder(StaticItem tileItem) {
        TileContainer holder = newHolder(tileItem);
        // Registers a predicate that accepts only StaticItem models for this holder.
        holder.filter(o->o instanceof StaticItem);
        RelativeLayout layout = holder.getView();

        // These ids link createHolder and bindHolder, which looks up 21401, 10101, 10102 and
        // 10105. Changing one means changing both.
        int cardId = 21401;
        int iconId = 10101;
        int selIconId = 10102;
        int titleId = 10105;
        View card = ViewFactory.relativeLayout(
                ViewProps.withId(cardId),
                ViewFactory.imageView(ViewProps.withId(iconId),
                        ViewFactory.applyProperty(LayoutParamsFactory.relativeLayoutParams(-2, -2, UiUtils.getDimensionPixelSize(DimenIds.margin_small)),
                                layoutParams -> {
                                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                }), tileItem.getIcon()),
                ViewFactory.imageView(ViewFactory.applyProperty(LayoutParamsFactory.relativeLayoutParams(-2, -2, UiUtils.getDimensionPixelSize(DimenIds.margin_small)),
                        layoutParams -> {
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        }), ViewProps.withId(selIconId), tileItem.getSelectedIcon()),

                ViewFactory.textView(ViewFactory.applyProperty(LayoutParamsFactory.relativeLayoutParams(-2, -2, UiUtils.getDimensionPixelSize(DimenIds.margin_small), UiUtils.getDimensionPixelSize(DimenIds.margin_small), UiUtils.getDimensionPixelSize(DimenIds.margin_small), 0),
                                layoutParams -> {
                                    // The title sits on the card's bottom edge, in the space
                                    // between the two icons.
                                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                    layoutParams.addRule(RelativeLayout.RIGHT_OF, iconId);
                                    layoutParams.addRule(RelativeLayout.LEFT_OF, selIconId);
                                }),
                        ViewProps.withId(titleId),
                        ViewProps.textGravity(Gravity.BOTTOM),
                        tileItem.getTitle(),
                        tileItem.getStyle())
        );

        // The inner card takes the full width and exactly the item's height.
        layout.addView(card, LayoutParamsFactory.layoutParams(new int[]{ViewGroup.LayoutParams.MATCH_PARENT, tileItem.getHeight()}));
        return holder;
    }

    @Override
    public void bindHolder(TileContainer holder, StaticItem tileItem) {
        RelativeLayout layout = holder.getView();

        // findContentView results are used without null checks, so the holder must come from
        // createHolder.
        ImageView iconView = (ImageView) holder.findContentView(10101);
        Drawable icon = tileItem.getIcon();
        // A missing icon hides the view instead of leaving the previous item's drawable visible.
        if(icon != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(icon);
        } else {
            iconView.setVisibility(View.GONE);
        }
        ImageView iconSelView = (ImageView) holder.findContentView(10102);
        // The selected-icon follows the same rule: shown when present, GONE otherwise.
        Drawable selIcon = tileItem.getSelectedIcon();
        if(selIcon != null) {
            iconSelView.setVisibility(View.VISIBLE);
            iconSelView.setImageDrawable(selIcon);
        } else {
            iconSelView.setVisibility(View.GONE);
        }

        TextView title = (TextView) holder.findContentView(10105);
        title.setText(tileItem.getTitle());

        // Style errors are logged and do not stop the rest of the bind.
        ThreadHelper.runSafely((ThrowingRunnable) ()->tileItem.getStyle().applyAll(title), error -> Logger2.logObjects(error));

        // Set on the inner card every time, so a null background removes the previous item's
        // background.
        layout.findViewById(21401).setBackground(tileItem.getBackground());

        // The listener is set here, and cleared when the item has none.
        if(tileItem.getClickListener() != null) {
            layout.setOnClickListener((v)-> tileItem.getClickListener().accept(v));
        } else {
            layout.setOnClickListener(null);
            layout.setClickable(false);
        }
    }

}
