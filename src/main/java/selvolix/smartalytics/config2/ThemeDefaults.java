/*
 * Builds the default text and button styles used by the app config, reading colors and typefaces
 * from AppTheme and FontCache each time they are called.
 */
package selvolix.smartalytics.config2;

import android.graphics.Color;
import android.view.Gravity;

import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.ButtonStyle;
import selvolix.smartalytics.theme3.TextStyle;

import java.util.Map;

import static selvolix.smartalytics.core.ObjectUtils.callOrDefaultLogged;
import static selvolix.smartalytics.core.ObjectUtils.newHashMap;
import static selvolix.smartalytics.theme3.AppTheme.getScreenBkColor;
import static selvolix.smartalytics.theme3.AppTheme.getTextColor;
import static java.util.Collections.emptyMap;

public interface ThemeDefaults {
    static TextStyle defaultTextStyle() {
        // If looking up the regular typeface throws, the style is still built, with an empty
        // attribute map and the theme colors.
        Map attributes = callOrDefaultLogged(
                () -> newHashMap(
                        TextStyle.textTypefaceKey, FontCache.getRegularTypeface()),
                emptyMap());
        return new TextStyle(
                getTextColor(),
                getScreenBkColor(),
                attributes);
    }

    /**
     * White text on the theme's action color, filled, with a 6:1 aspect ratio, centered text and
     * the AppTheme regular typeface.
     */
    static ButtonStyle defaultButtonStyle() {
        ButtonStyle style =
                new ButtonStyle(
                        Color.WHITE,
                        AppTheme.getActionColor());
        style.setAspectRatio(6f);
        style.setFilled(true);
        style.setAttribute(TextStyle.textGravityKey, Gravity.CENTER);
        style.setAttribute(TextStyle.textTypefaceKey, AppTheme.getRegularTypeface());
        return style;
    }
}
