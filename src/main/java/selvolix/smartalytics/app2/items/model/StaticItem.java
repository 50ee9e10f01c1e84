/*
 * Card model for a fixed entry with a title, optional subtitle, normal and selected icons and a
 * text style. Each constructor passes -1 as the width and the given height to BaseItem, sets a
 * ColorDrawable background, and chooses the renderer: ImageTextCardRenderer, ImageTextCard, or one
 * supplied by the caller. getTitle prefers the string resource titleRes when it is non-zero and
 * otherwise returns the plain title.
 */
package selvolix.smartalytics.app2.items.model;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.StringRes;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.card.render.CardRenderer;
import selvolix.smartalytics.card.render.ImageTextCardRenderer;
import selvolix.smartalytics.card.render.ImageTextCard;
import selvolix.smartalytics.theme3.TextStyle;
import selvolix.smartalytics.core.function.Consumer;

/**
 * Warning : The hashCode() and equals() is not implemented.
 */
public class StaticItem<D> extends BaseItem<D> {

    @StringRes
    int titleRes;

    String title;

    String subtitle;

    TextStyle style;

    Drawable icon;

    Drawable selectedIcon;

    public StaticItem(int height, Drawable icon, Drawable selectedIcon, String title, Consumer<View> onClick) {
        super(-1, height, new ImageTextCardRenderer(), onClick);
        this.icon = icon;
        this.selectedIcon = selectedIcon;
        this.title = title;
        this.background = new ColorDrawable(-1);
    }

    public StaticItem<D> setTheme(TextStyle style) {
        // Alias for setStyle.
        return setStyle(style);
    }

    public StaticItem<D> setStyle(TextStyle style) {
        this.style = style;
        return this;
    }

    public String getTitle() {
        // titleRes stays zero unless it is assigned somewhere within the package, so by default
        // the title string is returned.
        return titleRes == 0 ? title : UiUtils.getString2(titleRes);
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public Drawable getSelectedIcon() {
        return this.selectedIcon;
    }

    public TextStyle getStyle() {
        return this.style;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public StaticItem(int height, Drawable icon, Drawable selectedIcon, String subtitle, String title, Consumer<View> onclick) {
        // Same as the first constructor, except that it records a subtitle and renders with
        // ImageTextCard.
        super(-1, height, new ImageTextCard(), onclick);
        this.icon = icon;
        this.selectedIcon = selectedIcon;
        this.subtitle = subtitle;
        this.title = title;
        this.background = new ColorDrawable(Color.WHITE);
    }

    public StaticItem(int height, Drawable icon, Drawable selectedIcon, String subtitle, String title, CardRenderer<BaseItem> renderer, Consumer<View> onclick) {
        // Lets the caller supply the renderer; the other fields are set as in the subtitle
        // constructor.
        super(-1, height, renderer, onclick);
        this.icon = icon;
        this.selectedIcon = selectedIcon;
        this.subtitle = subtitle;
        this.title = title;
        this.background = new ColorDrawable(Color.WHITE);
    }
}
