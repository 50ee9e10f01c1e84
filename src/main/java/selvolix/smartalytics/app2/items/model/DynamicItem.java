/*
 * Card model that adds a label, icon, badge, checked flag, title and subtitle styles and a value
 * formatter to BaseItem. When built from a CardStyle, its size, background and text styles are
 * read from that style's attributes, and without an explicit renderer a new BaseCardLayoutRenderer
 * is used. The label comes from text2 when it is set, otherwise from the string resource whose id
 * is index. The formatter defaults to the value's toString, and setPermissions also stores the
 * permissions as the item's tags.
 */
package selvolix.smartalytics.app2.items.model;

import android.graphics.drawable.Drawable;
import android.view.View;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.card.render.BaseCardLayoutRenderer;
import selvolix.smartalytics.theme3.CardStyle;
import selvolix.smartalytics.theme3.TextStyle;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.convert.Function;
import selvolix.smartalytics.core.function.Consumer;

import java.util.concurrent.Callable;

/**
 * Warning : The hashCode() and equals() is not implemented.
 */
public class DynamicItem<D> extends BaseItem<D> {

    String text2;

    Drawable icon;

    TextStyle titleStyle;

    TextStyle subtitleStyle;

    int index;

    Drawable badge;

    boolean checked;

    Function<D, String> formatter;

    CardStyle config;

    String[] permissions;

    /**
     * Sizes come straight from the arguments and no CardStyle is kept, so config and both text
     * styles stay null.
     */
    public DynamicItem(int width, int height, Drawable icon, int index, Callable<D> supplier, BaseCardLayoutRenderer renderer, Consumer<View> onClick) {
        super(width, height, supplier, renderer, onClick);
        this.icon = icon;
        this.index = index;
        this.badge = badge;
        // The default formatter calls toString, so formatting a null value throws
        // NullPointerException.
        this.formatter = (Object::toString);
    }

    public DynamicItem(Drawable icon, String text2, CardStyle config, Callable<D> supplier, BaseCardLayoutRenderer renderer, Consumer<View> onClick) {
        // Width and height are first read with getIntAttribute; loadConfig then reads them again
        // as Integer attributes and overwrites them.
        super(config.getIntAttribute(CardStyle.cardWidthKey), config.getIntAttribute(CardStyle.cardHeightKey), supplier, renderer, onClick);
        this.config = config;
        // Must run after config is assigned, because loadConfig reads every value from it.
        loadConfig();
        this.icon = icon;
        this.text2 = text2;
        this.formatter = (Object::toString);
    }

    public DynamicItem(Drawable icon, String text2, CardStyle config, Callable<D> supplier, Consumer<View> onClick) {
        super(config.getIntAttribute(CardStyle.cardWidthKey), config.getIntAttribute(CardStyle.cardHeightKey), supplier, new BaseCardLayoutRenderer(), onClick);
        this.config = config;
        loadConfig();
        this.icon = icon;
        this.text2 = text2;
        this.formatter = (Object::toString);
    }

    public DynamicItem<D> setFormatter(Function<D, String> formatter) {
        this.formatter = formatter;
        return this;
    }

    /**
     * This overload sets the title style, not the value formatter.
     */
    public DynamicItem<D> setFormatter(TextStyle textStyle) {
        return setTitleStyle(textStyle);
    }

    public DynamicItem<D> setValueFormatter(Function<D, String> formatter) {
        return setFormatter(formatter);
    }

    /**
     * The permissions the card's values need are its tags, which the panels showing it request.
     */
    public DynamicItem<D> setPermissions(String[] permissions) {
        this.permissions = permissions;
        setTags(permissions);
        return this;
    }

    public DynamicItem<D> setBadge(Drawable badge) {
        this.badge = badge;
        return this;
    }

    public void loadConfig() {
        // Each attribute is cast to its expected type, so a wrongly typed attribute throws
        // ClassCastException, and a missing width or height throws NullPointerException on
        // unboxing.
        width = (Integer) config.getAttribute(CardStyle.cardWidthKey);
        height = (Integer) config.getAttribute(CardStyle.cardHeightKey);
        background = (Drawable) config.getAttribute(CardStyle.detailCardBkDrwKey);
        titleStyle = (TextStyle) config.getAttribute(CardStyle.cardTitleTextThemeKey);
        subtitleStyle = (TextStyle) config.getAttribute(CardStyle.cardDataGreenTextThemeKey);
    }

    public CardStyle getConfig() {
        return this.config;
    }

    public Function<D, String> getFormatter() {
        return formatter;
    }

    public TextStyle getSubtitleStyle() {
        return subtitleStyle;
    }

    public Drawable getBadge() {
        return badge;
    }

    public String getLabel() {
        // A label from the constructor or setLabel takes priority; otherwise index is used as a
        // string resource id, with "" given as the fallback value.
        return text2 == null ? ObjectUtils.callOrDefaultLogged(() -> UiUtils.getString2(index), "") : text2;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public TextStyle getTitleStyle() {
        return titleStyle;
    }

    public boolean isChecked() {
        return checked;
    }

    public DynamicItem<D> setTitleStyle(TextStyle textThemeKey) {
        this.titleStyle = textThemeKey;
        return this;
    }

    public void setLabel(String label) {
        this.text2 = label;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
