/*
 * Builds a fixed chat welcome tile: createHolder draws a blue rounded background layer and places
 * a title, a dots label, a logo, a chat icon and a speech-bubble hint inside the tile's
 * RelativeLayout, with several views positioned against each other by view ids. Only the item's
 * size and click listener feed into the layout. bindHolder does nothing, so a reused holder keeps
 * the content it was first built with.
 */
package selvolix.smartalytics.card;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.grid.TileContainer;
import selvolix.smartalytics.app2.items.model.BaseItem;
import selvolix.smartalytics.card.render.CardRenderer;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.ui.view.chart.PathShape;
import selvolix.smartalytics.ui.view.chart.RelativeRect;

import io.selvolix.zinny.R;

public class ChatWelcomeCardFactory implements CardRenderer<BaseItem> {

    @Override
    public TileContainer createHolder(BaseItem item) {

        // The tile takes the item's pixel size, and the logo size further down is also derived
        // from item.getHeight().
        TileContainer tileContainer = new TileContainer(item.getWidth(), item.getHeight());

        // The click handler is attached only when the item supplies one, so an item without a
        // listener yields a tile with no click handler set here.
        if (item.getClickListener() != null)
            tileContainer.getView().setOnClickListener(v -> item.getClickListener().accept(v));

        ViewGroup viewGroup = tileContainer.getView();

        // Background layer is a rounded rectangle path with a 12f corner argument, filled and
        // stroked in blue.
        PathShape backShape = new PathShape<>(rect -> PathShape.roundedRectPath(rect, 12f));
        Paint paint = backShape.getPaint();
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Relative bounds are fractions of the tile: full width and the top 80% of the height, so
        // the lower fifth is not covered by the blue shape.
        backShape.setRelativeBounds(new RelativeRect(0f,0f, 1f,.8f));
        tileContainer.content.addLayer(backShape);

        // Bold title in color -1, which as an ARGB int is opaque white, pinned to the top-left
        // corner with a small margin.
        TextView title = ViewFactory.textView(UiUtils.getString2(R.string.chat_with_bot), ViewProps.textColor(-1), FontCache.getBoldTypeface());
        RelativeLayout.LayoutParams relParams = LayoutParamsFactory.relativeLayoutParams(-2, -2, UiUtils.getDimensionPixelSize2(R.dimen.margin_small));
        ViewFactory.applyProperty(relParams, rp -> {
            rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        });
        viewGroup.addView(title, relParams);


        // The dots carry id 14613 so the logo can place itself with LEFT_OF against them; changing
        // this id means changing the logo's rule as well.
        TextView loadingDots = ViewFactory.textView(ViewProps.withId(14613), ". . .", ViewProps.textColor(UiUtils.getColor(R.color.blue_chat_bk)), ViewProps.textSize(20f), FontCache.getBoldTypeface());
        relParams = LayoutParamsFactory.relativeLayoutParams(-2, -2, UiUtils.getDimensionPixelSize2(R.dimen.margin_small)
                , UiUtils.getDimensionPixelSize2(R.dimen.margin_small)
                , UiUtils.getDimensionPixelSize2(R.dimen.margin_medium)
                , UiUtils.getDimensionPixelSize2(R.dimen.margin_huge)
        );
        // Dots sit in the bottom-right corner, and the logo and hint are laid out leftward from
        // them.
        ViewFactory.applyProperty(relParams, rp -> {
            rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        });
        viewGroup.addView(loadingDots, relParams);

        // Logo is a square two thirds of the tile height, e.g. a 300 px tall tile gives 300 * 2 /
        // 3 = 200 px; integer division truncates, so 100 px gives 66.
        int logoSize = item.getHeight() * 2 / 3;
        // Id 13525 lets the welcome hint position itself with LEFT_OF and ALIGN_TOP against the
        // logo.
        ImageView imageView = ViewFactory.imageView(ViewProps.withId(13525), UiUtils.getDrawable2(R.drawable.zinny_logo), ImageView.ScaleType.CENTER_INSIDE);
        RelativeLayout.LayoutParams layoutParams = LayoutParamsFactory.relativeLayoutParams(logoSize, logoSize);
        ViewFactory.applyProperty(layoutParams, rp -> {
            rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rp.addRule(RelativeLayout.LEFT_OF, 14613);
        });
        viewGroup.addView(imageView, layoutParams);

        // The imageView variable is reused for the chat icon; the logo was already added to the
        // layout, so reassigning the variable does not touch it.
        imageView = ViewFactory.imageView(UiUtils.getDrawable2(R.drawable.ic_chat_bubble), ImageView.ScaleType.CENTER_INSIDE);
        RelativeLayout.LayoutParams relParams2 = LayoutParamsFactory.relativeLayoutParams(-2, -2, UiUtils.getDimensionPixelSize2(R.dimen.margin_medium));
        ViewFactory.applyProperty(relParams2, rp -> {
            rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        });
        viewGroup.addView(imageView, relParams2);

        // The hint bubble uses the theme action color, 14f text and a right-side bubble
        // background, with padding taken from four dimen resources.
        TextView welcomeHint = ViewFactory.textView(UiUtils.getString2(R.string.chat_card_welcome), ViewProps.textSize(14f), ViewProps.textColor(AppTheme.getActionColor())
                , ViewProps.padding(UiUtils.getDimensionPixelSize2(R.dimen.margin_medium)
                        , UiUtils.getDimensionPixelSize2(R.dimen.margin_tiny)
                        , UiUtils.getDimensionPixelSize2(R.dimen.margin_medium)
                        , UiUtils.getDimensionPixelSize2(R.dimen.margin_small))
                , FontCache.getBoldTypefaceOrLoad(), ViewProps.background(UiUtils.getDrawable2(R.drawable.bk_chat_bubble_right)));
        // Placed left of the logo and top-aligned with it, so the bubble appears beside the logo's
        // upper edge.
        layoutParams = LayoutParamsFactory.relativeLayoutParams(-2, -2, UiUtils.getDimensionPixelSize2(R.dimen.margin_tiny), UiUtils.getDimensionPixelSize2(R.dimen.margin_medium));
        ViewFactory.applyProperty(layoutParams, rp -> {
            rp.addRule(RelativeLayout.LEFT_OF, 13525);
            rp.addRule(RelativeLayout.ALIGN_TOP, 13525);
        });
        viewGroup.addView(welcomeHint, layoutParams);

        return tileContainer;
    }


    /**
     * Empty because all content comes from fixed resources in createHolder; binding a different
     * item to an existing holder changes neither the texts nor the click listener.
     */
    @Override public void bindHolder(TileContainer tileContainer, BaseItem item) {

    }
}
