/*
 * Renders a card with a fixed title text, a bold single-line value label to its left and a
 * right-pointing arrow icon, all sized from the item's width and height. createHolder builds the
 * layout once and attaches a click listener if the item has one. bindHolder only refreshes the
 * value label with the string form of the supplier's value.
 */
package selvolix.smartalytics.card.render;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import selvolix.smartalytics.app2.DimenIds;
import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app2.IconRes;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.grid.TileContainer;
import selvolix.smartalytics.app2.items.model.BaseItem;
import selvolix.smartalytics.theme3.TextStyle;
import selvolix.smartalytics.core.ObjectUtils;

public class TitleCardRenderer implements CardRenderer<BaseItem> {

    protected String title;
    protected int textSize;
    protected TextStyle iconColorTint;
    /**
     * The arrow drawable shown in the icon view. It is loaded once in the constructor and used by
     * every holder this renderer creates.
     */
    protected Drawable background;

    public TitleCardRenderer(String title, int textSize, int iconColorTint) {
        this.textSize = textSize;
        this.title = title;
        background = UiUtils.getDrawable2(IconRes.ic_arrow_right_white_v);
    }

    @Override
    public TileContainer createHolder(BaseItem t) {
        // Sizes come from the card. For example, a 400 x 120 px card gives a 30 px icon, an 80 x
        // 80 px value label and a 240 px wide title.
        int cardWidth = t.getWidth();
        int cardHeight = t.getHeight();
        int textPadding = UiUtils.getDimensionPixelSize(DimenIds.margin_medium);
        int padding = textPadding / 2;
        int iconSize = cardHeight / 4;
        int labelWidth = cardWidth / 5;
        int mainTextWidth = cardWidth * 3 / 5;
        int iconViewId = 0x10FF;
        int mainTextId = 1389;
        int secondaryTextId = 2415;
        TileContainer holder = new TileContainer(cardWidth, cardHeight);
        // Registers a predicate that accepts only items whose updater is a TitleCardRenderer.
        holder.filter(t1->((BaseItem) t1).getUpdater() instanceof TitleCardRenderer);
        RelativeLayout cardLayout = holder.getView();

        TextView labelView;
        LinearLayout linearLayout;
        View labeledValueContainer = ViewFactory.relativeLayout(
                LayoutParamsFactory.marginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT),
                ViewProps.padding(0, 0, UiUtils.getDimensionPixelSize(DimenIds.margin_large), 0),
                ViewFactory.imageView(
                        ViewFactory.applyProperty(LayoutParamsFactory.relativeLayoutParams(iconSize, iconSize, padding, 0, 0, 0),
                                l->{
                                    l.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                    l.addRule(RelativeLayout.CENTER_VERTICAL);
                                }),
                        ViewProps.withId(0x10FF),
                        background,
                        ImageView.ScaleType.CENTER_INSIDE
                ),
                    linearLayout = ViewFactory.horizontalLinearLayout(
                        ViewFactory.applyProperty(LayoutParamsFactory.relativeLayoutParams(-2, -2),
                        l->{
                            l.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            // The text row ends left of the arrow so the two do not overlap.
                            // iconViewId equals the 0x10FF id given to the icon.
                            l.addRule(RelativeLayout.LEFT_OF, iconViewId);
                            l.addRule(RelativeLayout.CENTER_VERTICAL);
                        }),
                        ViewProps.withIdValue(Integer.valueOf(3)),
                        labelView = ViewFactory.textView(LayoutParamsFactory.marginLayoutParams(labelWidth, cardHeight * 2 / 3),
                                ViewProps.withId(mainTextId),
                                textSize,
                                ViewProps.textGravity(Gravity.CENTER),
                                FontCache.getBoldTypefaceOrLoad()),
                    ViewFactory.textView(LayoutParamsFactory.marginLayoutParams(mainTextWidth, -2),
                            ViewProps.withId(secondaryTextId),
                            textSize,
                            ViewProps.textSize(17.0f),
                            ViewProps.textGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT),
                            title,
                            FontCache.getRegularTypeface(),
                            iconColorTint))
        );
        cardLayout.addView(labeledValueContainer, LayoutParamsFactory.marginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, -2));
        // Single-line mode and, from API 26, uniform auto-size shrink long values to fit the
        // label's fixed width. Older versions keep the given text size.
        labelView.setSingleLine();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            labelView.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        }

        linearLayout.setGravity(Gravity.CENTER);

        labeledValueContainer.setBackground(createBackground(cardWidth, cardHeight, cardHeight /8));

        // Attached only at creation and never changed by bindHolder. The lambda reads the listener
        // of the item passed here at click time.
        if(t.getClickListener() != null) {
            cardLayout.setOnClickListener((v)-> {
                t.getClickListener().accept(v);
            });
        }

        return holder;

    }

    public Drawable createBackground(int width, int width2, int radius) {
        throw null;
    }

    @Override
    public void bindHolder(TileContainer holder, BaseItem t) {
        View cardVal = findValueView(holder);
        // A supplier that throws or returns null gives an empty label instead of an exception.
        String value = ObjectUtils.callOrDefaultLogged(()->t.getSupplier().call().toString(),"");
        ((TextView)cardVal).setText(value);
    }

    public TextView findValueView(TileContainer holder) {
        // Returns the value label by its id, 1389.
        return (TextView) holder.findContentView(1389);
    }

}
