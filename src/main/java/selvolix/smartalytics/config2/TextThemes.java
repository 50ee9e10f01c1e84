/*
 * Registers five named text themes with ThemeRegistry, each backed by a static method that builds
 * a TextStyle. The method references are stored at registration, so typefaces and colors are read
 * whenever the registry invokes them, not when registerThemes runs. The themes differ only in
 * typeface source, a text size attribute, and how the text color is set.
 */
package selvolix.smartalytics.config2;

import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.TextStyle;
import selvolix.smartalytics.theme3.ThemeRegistry;

import static selvolix.smartalytics.core.ObjectUtils.newHashMap;
import static selvolix.smartalytics.theme3.AppTheme.getSmallTextSize;
import static selvolix.smartalytics.theme3.AppTheme.getTextColor;

public interface TextThemes {
    static void registerThemes() {
        ThemeRegistry.register(
                "common_TextPoppinsTheme",
                TextThemes::poppinsTheme);

        ThemeRegistry.register(
                "common_TextPoppinsBoldTheme",
                TextThemes::poppinsBoldTheme);

        ThemeRegistry.register(
                "common_TextGroteskTheme",
                TextThemes::groteskTheme);

        ThemeRegistry.register(
                "common_TextGroteskBoldTheme",
                TextThemes::groteskBoldTheme);

        ThemeRegistry.register(
                "common_ActivityTitleTextTheme",
                TextThemes::activityTitleTheme);
    }

    /**
     * Takes its typeface from AppTheme, whereas the other themes here use FontCache.
     */
    static TextStyle activityTitleTheme() {
        return new TextStyle(
                getTextColor(),
                0,
                newHashMap(
                        TextStyle.textTypefaceKey,
                        AppTheme.getRegularTypeface()));
    }

    /**
     * Uses the same FontCache regular typeface as poppinsTheme; it passes the text color to the
     * constructor instead of assigning it afterwards.
     */
    static TextStyle groteskTheme() {
        return new TextStyle(
                getTextColor(),
                0,
                newHashMap(
                        TextStyle.textTypefaceKey,
                        FontCache.getRegularTypeface()));
    }

    /**
     * The only theme here that also sets a text size, the theme's small text size.
     */
    static TextStyle groteskBoldTheme() {
        TextStyle style = new TextStyle(
                getTextColor(),
                0,
                newHashMap(
                        TextStyle.textTypefaceKey,
                        FontCache.getBoldTypefaceOrLoad()));

        style.setAttribute(TextStyle.textSizeKey, getSmallTextSize());
        return style;
    }

    /**
     * Built with 0 for both constructor colors, after which the text color field is assigned
     * directly from AppTheme.
     */
    static TextStyle poppinsBoldTheme() {
        TextStyle style = new TextStyle(
                0,
                0,
                newHashMap(
                        TextStyle.textTypefaceKey,
                        FontCache.getBoldTypefaceOrLoad()));

        style.textColor = AppTheme.getTextColor();
        return style;
    }

    /**
     * Same pattern as poppinsBoldTheme, but with the regular FontCache typeface.
     */
    static TextStyle poppinsTheme() {
        TextStyle style = new TextStyle(
                0,
                0,
                newHashMap(
                        TextStyle.textTypefaceKey,
                        FontCache.getRegularTypeface()));

        style.textColor = AppTheme.getTextColor();
        return style;
    }
}
