/*
 * Builds and rebinds dashboard cards for DynamicItem models inside a TileContainer's
 * RelativeLayout, using fixed view ids so that later binds find and reuse views made earlier.
 * buildCard adds an optional badge (12402), a title row (12400, holding icon 12401 and label
 * 12405), and a value text (12411) with an optional refresh indicator (12426). It then calls the
 * addContent hook and finally bindModel. bindModel goes through updateText to bindCard, which
 * reapplies the background, title row, click listener and formatted value, so subclasses can
 * override at any of these three levels.
 */
package selvolix.smartalytics.card.render;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.DimenIds;
import selvolix.smartalytics.app2.IconRes;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.grid.TileContainer;
import selvolix.smartalytics.app2.items.model.BaseItem;
import selvolix.smartalytics.app2.items.model.DynamicItem;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.CardStyle;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.ui.view.CompositeView;
import selvolix.smartalytics.ui.view.chart.DrawableRenderer;
import selvolix.smartalytics.ui.view.chart.RelativeRect;

public class BaseCardLayoutRenderer<D> implements CardRenderer {

    /**
     * Gravity given to the title row at the end of addTitleLayout. The constructor sets it to
     * CENTER_VERTICAL.
     */
    protected int gravity;

    protected int iconPadTop = UiUtils.spToPx(4.0f);
    protected int iconPadBottom = UiUtils.spToPx(4.0f);
    /**
     * Left padding of the value text, and its top padding unless a new refresh indicator replaces
     * that value. It is margin_medium in pixels.
     */
    protected int textGap;
    protected int paddingMargin = UiUtils.getDimensionPixelSize(DimenIds.margin_tiny);
    /**
     * This is not the drawn icon size, which comes from computeIconSize. The value is passed after
     * width and height to the layout params of the title icon and the refresh indicator.
     */
    protected int iconSize = UiUtils.spToPx(8.0f);

    public BaseCardLayoutRenderer() {
        UiUtils.getDimensionPixelSize(DimenIds.margin_small);
        this.textGap = UiUtils.getDimensionPixelSize(DimenIds.margin_medium);
        this.gravity = Gravity.CENTER_VERTICAL;
    }

    @Override
    public TileContainer createHolder(BaseItem t) {
        // The cast assumes a DynamicItem, so any other BaseItem raises ClassCastException.
        return buildCard((DynamicItem) t);
    }

    @Override
    public void bindHolder(TileContainer holder, BaseItem t) {
        bindModel(holder, (DynamicItem) t);
    }

    public TileContainer buildCard(DynamicItem<D> tileItem) {
        TileContainer holder = new TileContainer(tileItem.getWidth(), tileItem.getHeight());
        // Registers a predicate that accepts only DynamicItem models for this holder.
        holder.filter(t->t instanceof DynamicItem);
        final RelativeLayout layout = holder.getView();
        layout.setPadding(tileItem.getGravity(), tileItem.getPadding(), tileItem.getGravity(), tileItem.getPadding());
        // The badge column is a sixth of the card width, for example 60 px on a 360 px card.
        int iconWidth = tileItem.getWidth() / 6;

        CompositeView badge = null;
        final Drawable tileItemBadge = tileItem.getBadge();
        if(tileItemBadge != null) {
            // The title row refers to this id through a LEFT_OF rule in addTitleLayout, so the two
            // ids must stay equal.
            int layerId = 12402;
            badge = ViewFactory.compositeView(ViewProps.withId(layerId),
                    ViewFactory.applyProperty(LayoutParamsFactory.relativeLayoutParams(iconWidth, ViewGroup.LayoutParams.MATCH_PARENT), rl -> {
                        rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        rl.addRule(RelativeLayout.CENTER_VERTICAL);
                    }));
            layout.addView(badge);
            DrawableRenderer dr = new DrawableRenderer(tileItemBadge);
            dr.setAllowEnlarge(true);
            dr.setWidthFlag((byte) 11);
            // Bounds run from 0 to 0.9 across and from 0 to 1 down, so the drawable uses the
            // column's full height and most of its width.
            dr.setRelativeBounds(new RelativeRect(0.0f, 0.0f, 0.9f, 1.0f));
            badge.addLayer(dr);
        }



        // Passing whether a badge exists lets the title row end left of the badge column.
        addTitleLayout(layout, tileItem, badge != null);

        addValueView(layout, tileItem);

        addContent(layout, tileItem);

        // Binding right after creation fills the value text, so a fresh card shows data before any
        // bindHolder call.
        bindModel(holder, tileItem);

        return holder;

    }

    protected void addTitleLayout(RelativeLayout layout, DynamicItem<D> model, boolean useBadge) {
        final int iconSize = computeIconSize(model);
        int id = 12400;
        // Looking the row up first makes this method reusable: buildCard creates the row, and each
        // later bindCard call finds it and only updates its children.
        RelativeLayout l2 = (RelativeLayout) layout.findViewById(id);
        if(l2 == null) {
            l2 = ViewFactory.relativeLayout(
            ViewProps.withId(id),
                    ViewProps.padding(paddingMargin));
            ViewGroup.LayoutParams layoutParams = ViewFactory.applyProperty(LayoutParamsFactory.relativeLayoutParams(-2, -2),
                    rl -> {
                                rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                // The LEFT_OF rule is fixed when the row is created. A later call
                                // with a different useBadge does not change it.
                                if (useBadge)
                                    rl.addRule(RelativeLayout.LEFT_OF, 12402);
                            }
                    );
            layout.addView(l2, layoutParams);
            l2.setGravity(Gravity.CENTER_VERTICAL);
        }



        // A null tinted icon leaves any existing icon view as it was.
        Drawable tintedIcon = AppTheme.tintDrawable(model.getIcon());
        if(tintedIcon != null) {
            int iconId = 12401;
            ImageView iconView = (ImageView) l2.findViewById(iconId);
            if(iconView != null) {
                iconView.setImageDrawable(tintedIcon);
            } else {
                l2.addView(ViewFactory.imageView(ViewProps.withId(iconId),
                        ViewFactory.applyProperty(LayoutParamsFactory.relativeLayoutParams(iconSize, iconSize, this.iconSize, iconPadBottom, iconPadTop, iconPadBottom),
                                lp -> lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT)),
                        ImageView.ScaleType.CENTER_INSIDE,
                        tintedIcon));
            }

        }

        // A label getter that throws counts as no label, so an existing title view keeps its old
        // text.
        String label = ObjectUtils.callOrDefaultLogged(()->model.getLabel(), null);
        if(label != null) {
            int titleId = 12405;
            TextView textView = (TextView) layout.findViewById(titleId);
            if(textView != null) {
                textView.setText(label);
                // Restyling errors are swallowed so a bad style cannot break a rebind. The text
                // and text color are still set.
                try {
                    model.getTitleStyle().applyAll(textView);
                } catch (Throwable tx) {}
            } else {
                textView =
                        ViewFactory.textView(ViewProps.withId(titleId),
                                ViewFactory.applyProperty(LayoutParamsFactory.relativeLayoutParams(-2, -2),
                                        lp -> {
                                            // Places the label right of icon 12401 and aligned
                                            // with its top.
                                            lp.addRule(RelativeLayout.RIGHT_OF, 12401);
                                            lp.addRule(RelativeLayout.ALIGN_TOP, 12401);
                                        }),
                                label,
                                model.getTitleStyle());
                l2.addView(textView);
            }
            // Runs on both paths, so the theme text color always overrides any color from the
            // title style.
            textView.setTextColor(AppTheme.getTextColor());
        }


        l2.setGravity(gravity);
    }

    public void addValueView(RelativeLayout layout, DynamicItem<D> model) {


        // Stays textGap unless a new indicator is created below, which resets it to two thirds of
        // the indicator size.
        int padTop = textGap;
        int id = 12426;
        ImageView refreshIndicator = (ImageView) layout.findViewById(id);
        if(model.refreshing) {
            if(refreshIndicator == null) {
                // The indicator is 1.5 times the title icon. For a 360 px card with the default
                // ratio 8, the icon is 45 px, the indicator is 67 px and padTop is 44 px.
                int size = computeIconSize(model) * 3 / 2;
                padTop = size * 2/3;
                Drawable refreshingIcon = UiUtils.getTintedDrawable(IconRes.ic_arrow_back_black_v, AppTheme.getActionColor());
                refreshIndicator = ViewFactory.imageView(ViewProps.withId(id),
                        ViewFactory.applyProperty(LayoutParamsFactory.relativeLayoutParams(size, size, iconSize, 0, 0, 0),
                                lp->{
                                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                    lp.addRule(RelativeLayout.CENTER_VERTICAL);
                                }),
                        ImageView.ScaleType.CENTER_INSIDE,
                        refreshingIcon);
                // Turns the back-arrow drawable by 180 degrees so it points the other way.
                refreshIndicator.setRotation(180);
                layout.addView(refreshIndicator);
            } else {
                refreshIndicator.setVisibility(View.VISIBLE);
            }
        } else {
            if(refreshIndicator != null) {
                refreshIndicator.setVisibility(View.GONE);
            }
        }

        String val = getSubtitle(model);

        // Copied into a final local so the lambda below can read the refreshing state as it is
        // now.
        final boolean rf = model.refreshing;
        id = 12411;
        // Each call adds a new value text with id 12411. Later binds update that view through
        // findValueView instead of calling this method again.
        TextView value = ViewFactory.textView(
                    ViewProps.withId(id),
                    val != null ? val : "",
                    ViewProps.padding(textGap, padTop, paddingMargin, paddingMargin),
                    model.getSubtitleStyle(),
                    ViewProps.textSize(AppTheme.getBodyTextSize()),
                    ViewProps.textGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT));

            ViewGroup.LayoutParams layoutParams =
                    ViewFactory.applyProperty(LayoutParamsFactory.relativeLayoutParams(-2, -2),
                            lp -> {
                                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                // While refreshing, the value text aligns its top with the
                                // indicator. Otherwise it sits below the title row.
                                if (rf) {
                                    lp.addRule(RelativeLayout.ALIGN_TOP, 12426);
                                } else {
                                    lp.addRule(RelativeLayout.BELOW, 12400);
                                }
                            });

            layout.addView(value, layoutParams);

    }

    public void bindClickListener(View card, DynamicItem<D> model) {
        Consumer listener = model.getClickListener();
        if(listener != null) {
            // The lambda captures the listener read here, so a changed listener needs another
            // bind.
            card.setOnClickListener((v)-> listener.accept(v));
        } else {
            // Clearing both the listener and the clickable flag keeps a recycled card from keeping
            // the previous item's action.
            card.setOnClickListener(null);
            card.setClickable(false);
        }
    }

    @Nullable
    public String getSubtitle(DynamicItem<D> model) {
        // Calls the supplier, then the formatter. A failure in either gives null, which
        // addValueView shows as an empty string.
        return ObjectUtils.callOrDefaultLogged(()->(String)model.getFormatter().apply(model.getSupplier().call()), null);
    }

    @Nullable
    public D getValue(DynamicItem<D> model) {
        return ObjectUtils.callOrDefaultLogged(()->model.getSupplier().call(), null);
    }

    public int computeIconSize(DynamicItem<D> model) {
        // Divides the item width by the configured icon width ratio, and uses 8 when reading the
        // attribute throws. For example, width 360 gives 45.
        return ObjectUtils.round(model.getWidth() / ObjectUtils.callOrDefault(()->(Float)model.getConfig().getAttribute(CardStyle.iconWidthRatioKey), 8.0f));
    }

    public void bindCard(TileContainer holder, DynamicItem<D> model) {

        applyBackground(holder, model);

        RelativeLayout layout = holder.getView();

        // Reruns the title row so the icon and label match the current item, reusing the existing
        // views by id.
        addTitleLayout(layout, model, model.getBadge() != null);

        bindClickListener(layout, model);

        TextView tv = findValueView(holder);
        if(tv != null) {
            // A null value leaves the previous text in place instead of clearing it.
            D val = getValue(model);
            if(val != null) {
                // Unlike getSubtitle, an error thrown by the formatter here is not caught.
                tv.setText((String) model.getFormatter().apply(val));
            }
        }
    }

    public TextView findValueView(TileContainer holder) {
        return (TextView) holder.getView().findViewById(12411);
    }
    /**
     * Hook for extra views, called by buildCard after the title and value views are added.
     */
    public void addContent(RelativeLayout layout, DynamicItem<D> model) {
    }

    /**
     * Rebinds the card; subclasses override this (or updateText) to bind their own views.
     */
    public void bindModel(TileContainer holder, DynamicItem<D> model) {
        updateText(holder, model);
    }

    public void updateText(TileContainer holder, DynamicItem<D> model) {
        bindCard(holder, model);
    }

    public void bindContainer(TileContainer holder, DynamicItem<D> model) {
        bindCard(holder, model);
    }

    /**
     * Shows or hides the badge view (id 12402) that buildCard added for an item with a badge.
     */
    public void applyBadge(RelativeLayout layout, DynamicItem<D> model, boolean show) {
        View badge = layout.findViewById(12402);
        if (badge != null) {
            badge.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void updateBadge(RelativeLayout layout, DynamicItem<D> model, boolean show) {
        applyBadge(layout, model, show);
    }

    /**
     * Marks the card activated while its item is checked.
     */
    public void applyViewState(View card, DynamicItem<D> model) {
        card.setActivated(model.isChecked());
    }

    public void styleView(View card, DynamicItem<D> model) {
        applyViewState(card, model);
    }

    public TextView getSubtitleView(TileContainer holder) {
        return findValueView(holder);
    }

    public TextView getLabelView(TileContainer holder) {
        return findValueView(holder);
    }
}
