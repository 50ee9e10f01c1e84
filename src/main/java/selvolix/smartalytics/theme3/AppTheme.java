/*
 * Keeps the app's current color palette in a shared static map and exposes it through typed
 * getters, along with fixed text sizes, margins, typefaces, drawables and a markdown stylesheet.
 * setThemeByName and setDarkMode each replace the whole map with a new light or dark one and
 * record an analytics event. Each color getter reads the map when it is called, so callers see a
 * new palette on their next read. Named text styles come from ThemeRegistry, and setDarkMode
 * clears that registry's cache so factory-built styles are rebuilt afterwards.
 */
package selvolix.smartalytics.theme3;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.DimenIds;
import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.drawable.AccentRoundedRectDrawable;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.convert.JsonMapper;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tracking.Analytics2;

import java.util.Map;

public class AppTheme extends BaseStyle {
    /**
     * Twelve dp converted to pixels once, when the class loads; both palettes store this value
     * under cardBkRadius, and getCardRadius uses it as its fallback.
     */
    public static final int defaultCardRadius = UiUtils.dpToPx(12);
    /**
     * Starts as the light palette, matching darkMode's initial false. It is replaced as a whole
     * map rather than edited entry by entry. Keys carry suffixes such as actionColor(blue), and
     * every getter must use exactly the same string.
     */
    public static Map<String, Object> themeValues = buildLightColorMap();
    public static boolean darkMode = false;

    public AppTheme(int textColor, int backgroundColor, @Nullable Map<String, Object> attributes) {
        super(textColor, backgroundColor, attributes);
    }

    /**
     * Builds a new map on each call, so the maps never share state; colors are ARGB ints boxed as
     * Integer, which the getters cast back.
     */
    public static Map<String, Object> buildLightColorMap() {
        return ObjectUtils.newHashMap(
                "screenBkColor", 0xFFE7E9F2,
                "cardBkColor", 0xFFFFFFFF,
                "cardBkRadius", defaultCardRadius,
                "textColor", 0xFF010029,
                "textColor2", 0xFFFFFFFF,
                "actionColor(blue)", 0xFF0364FF,
                "blue2", 0xFF0500B4,
                "passColor(green)", 0xFF52D10F,
                "green2", 0xFF0AAD03,
                "failColor(red)", 0xFFC70101,
                "orange", 0xFFF6871F);
    }

    /**
     * Uses the same keys as the light map; textColor2, actionColor(blue), passColor(green), green2
     * and cardBkRadius hold the same values in both palettes.
     */
    public static Map<String, Object> buildDarkColorMap() {
        return ObjectUtils.newHashMap(
                "screenBkColor", 0xFF121212,
                "cardBkColor", 0xFF2A2A2A,
                "cardBkRadius", defaultCardRadius,
                "textColor", 0xFFE7E9F2,
                "textColor2", 0xFFFFFFFF,
                "actionColor(blue)", 0xFF0364FF,
                "blue2", 0xFF3399FF,
                "passColor(green)", 0xFF52D10F,
                "green2", 0xFF0AAD03,
                "failColor(red)", 0xFFFF6B6B,
                "orange", 0xFFFFA726);
    }

    /**
     * A null name selects dark, as does "dark" in any letter case; any other string selects light.
     * Unlike setDarkMode, it leaves ThemeRegistry's cache untouched, so styles already cached are
     * returned unchanged.
     */
    public static void setThemeByName(@Nullable String name) {
        if (name == null || "dark".equalsIgnoreCase(name)) {
            darkMode = true;
            themeValues = buildDarkColorMap();
            Analytics2.trackName("app_open_dark");
        } else {
            darkMode = false;
            themeValues = buildLightColorMap();
            Analytics2.trackName("app_open_light");
        }
    }

    public static String getThemeName() {
        return darkMode ? "dark" : "light";
    }

    public static int getWhiteColor() {
        return 0xFFFFFFFF;
    }

    /**
     * The second argument is the default handed to callOrDefaultLogged; most of these defaults
     * match the dark palette.
     */
    public static int getCardBkColor() {
        return ObjectUtils.callOrDefaultLogged(() -> (Integer) themeValues.get("cardBkColor"), 0xFF2A2A2A);
    }

    public static int getScreenBkColor() {
        return ObjectUtils.callOrDefaultLogged(() -> {
            final Integer res = (Integer) themeValues.get("screenBkColor");
            // Logs every read, so screenBackground also adds a log line on each call.
            Logger2.logObjects(">appthm scr ", res);
            return res;
        }, 0xFF121212);
    }

    /**
     * Serializes the live palette map with JsonMapper, giving the palette as it stands at call
     * time.
     */
    public static Object copyColorValues() {
        return JsonMapper.toJson(themeValues);
    }

    public static int getCardRadius() {
        return ObjectUtils.callOrDefaultLogged(() -> (Integer) themeValues.get("cardBkRadius"), defaultCardRadius);
    }

    public static int getTextColor() {
        return ObjectUtils.callOrDefaultLogged(() -> (Integer) themeValues.get("textColor"), 0xFFE7E9F2);
    }

    public static int getTextColor2() {
        return ObjectUtils.callOrDefaultLogged(() -> (Integer) themeValues.get("textColor2"), 0xFFFFFFFF);
    }

    public static int getSecondaryTextColor() {
        return getTextColor2();
    }

    public static int getActionColor() {
        return ObjectUtils.callOrDefaultLogged(() -> (Integer) themeValues.get("actionColor(blue)"), 0xFF0364FF);
    }

    public static int getBlue2Color() {
        return ObjectUtils.callOrDefaultLogged(() -> (Integer) themeValues.get("blue2"), 0xFF3399FF);
    }

    public static int getPassColor() {
        return ObjectUtils.callOrDefaultLogged(() -> (Integer) themeValues.get("passColor(green)"), 0xFF0AAD03);
    }

    public static int getGreen2Color() {
        return ObjectUtils.callOrDefaultLogged(() -> (Integer) themeValues.get("green2"), 0xFF52D10F);
    }

    public static int getFailColor() {
        return ObjectUtils.callOrDefaultLogged(() -> (Integer) themeValues.get("failColor(red)"), 0xFFFF6B6B);
    }

    public static int getOrangeColor() {
        return ObjectUtils.callOrDefaultLogged(() -> (Integer) themeValues.get("orange"), 0xFFFFA726);
    }

    /**
     * Text sizes are constants that stay the same whichever palette is active.
     */
    public static float getTitleTextSize() {
        return 22;
    }

    public static float getCaptionTextSize() {
        return 15;
    }

    public static float getBodyTextSize() {
        return 16;
    }

    public static float getLargeTextSize() {
        return 18;
    }

    public static float getSmallTextSize() {
        return 14;
    }

    /**
     * Margins are read from dimension resources through UiUtils on every call rather than cached
     * here.
     */
    public static int getMarginTiny() {
        return UiUtils.getDimensionPixelSize2(DimenIds.margin_tiny);
    }

    public static int getMarginSmall() {
        return UiUtils.getDimensionPixelSize2(DimenIds.margin_small);
    }

    public static int getMarginMedium() {
        return UiUtils.getDimensionPixelSize2(DimenIds.margin_medium);
    }

    public static int getMarginLarge() {
        return UiUtils.getDimensionPixelSize2(DimenIds.margin_large);
    }

    /**
     * The registered key must yield a TextStyle or subclass. When the key is missing or its
     * factory fails, the registry's default theme comes back instead, and it must then also be a
     * TextStyle for this cast to succeed.
     */
    public static TextStyle getBoldTextStyle() {
        return ThemeRegistry.getTheme("common_TextGroteskBoldTheme");
    }

    public static TextStyle getTextStyle() {
        return ThemeRegistry.getTheme("common_TextGroteskTheme");
    }

    public static Typeface getRegularTypeface() {
        return FontCache.getRegularTypeface();
    }

    public static Typeface getBoldTypeface() {
        return FontCache.getBoldTypefaceOrLoad();
    }

    public static int textColor() {
        return getTextColor();
    }

    public static int chartBackground() {
        return getCardBkColor();
    }

    public static int screenBackground() {
        return getScreenBkColor();
    }

    public static int getHighlightColor() {
        return getActionColor();
    }

    public static Typeface headerFont() {
        return getBoldTypeface();
    }

    public static Typeface bodyFont() {
        return getRegularTypeface();
    }

    /**
     * The palette is rebuilt before the cache is cleared, so factory-built styles created on the
     * next getTheme call read the new colors. The event recorded is a theme selection, not the
     * app-open event that setThemeByName records.
     */
    public static void setDarkMode(boolean value) {
        darkMode = value;
        themeValues = darkMode ? buildDarkColorMap() : buildLightColorMap();
        ThemeRegistry.clearCache();

        Analytics2.trackName(darkMode ? "click_theme_select_dark" : "click_theme_select_light");
    }

    public static Drawable getCardDrawable() {
        return new AccentRoundedRectDrawable();
    }

    /**
     * Uses the text color at call time, so a drawable tinted before a palette switch keeps the old
     * tint.
     */
    public static Drawable tintDrawable(Drawable value) {
        return UiUtils.tintDrawable(value, getTextColor());
    }

    public static Drawable getTintedDrawable(@DrawableRes int id) {
        return UiUtils.tintDrawable(UiUtils.getDrawable2(id), getTextColor());
    }

    /**
     * The first value is one and a half times the second. For example, if 22sp converts to 66 px
     * and the fraction is 0.5, iconSize is 33 and the pair is (49, 33), because 33 * 3 / 2
     * truncates 49.5. With a null fraction the pair is (99, 66).
     */
    public static Pair<Integer, Integer> getIconSizePair(@Nullable Float iconWidthFraction) {
        final int spSize22 = UiUtils.spToPx(22.0F);
        int iconSize = spSize22;
        if (iconWidthFraction != null)
            iconSize = ObjectUtils.round(spSize22 * iconWidthFraction);

        return new Pair<>(
                iconSize * 3 / 2,
                iconSize);
    }

    public static br.tiagohm.markdownview.css.InternalStyleSheet getCssStyle() {
        return new ThemeCss();
    }

    /**
     * Markdown stylesheet whose body rule uses the card background and text colors read at
     * construction time, plus the Grotesk font loaded from the app's assets.
     */
    static class ThemeCss extends br.tiagohm.markdownview.css.InternalStyleSheet {

        public ThemeCss() {
            String cardBkColor = "fff";
            try {
                // For an opaque color such as 0xFF2A2A2A, toHexString gives ff2a2a2a, and keeping
                // the last six digits drops the alpha to leave the CSS form 2a2a2a.
                cardBkColor = Integer.toHexString(getCardBkColor());
                cardBkColor = cardBkColor.substring(cardBkColor.length() - 6);
            } catch (Throwable ex) {
                // keep the default color
            }
            String textColor = "222";
            try {
                textColor = Integer.toHexString(getTextColor());
                textColor = textColor.substring(textColor.length() - 6);
            } catch (Throwable ex) {
                // keep the default color
            }
            Logger2.logObjects("|>appth md colors: bk: " + cardBkColor + " | text: " + textColor);

            addFontFace("Grotesk", "", "", "", new String[]{"url('file:///android_asset/f_grotesk_regular.otf')"});

            addRule("body",
                    new String[]{"font-family: \"Grotesk\", Arial, sans-serif",
                    "font-size: 12pt",
                    "tab-size: 4",
                    "line-height: 1",
                    "color: #" + textColor,
                    "background-color: #" + cardBkColor,
                    "margin: 0"});

            addRule("ul", "padding-inline-start: 22pt");
        }

    }
}
