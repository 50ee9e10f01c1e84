/*
 * Process-wide registry that maps style names to factories, builds each style the first time it is
 * looked up, and caches it. An unknown name or a failing factory returns the default style
 * instead. init sets the default and extra factories, and clearCache makes each style rebuild on
 * its next lookup.
 */
package selvolix.smartalytics.theme3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.ColorIds;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.core.logging.Logger2;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class ThemeRegistry implements UiUtils {

    public static int blackColor;
    public static int whiteColor;
    public static BaseStyle defaultTheme;
    /**
     * Holds only styles whose factory returned non-null; both maps are plain HashMaps with no
     * locking.
     */
    private static Map<String, BaseStyle> themeCache = new HashMap<>();
    private static Map<String, Callable<BaseStyle>> themeFactories = new HashMap<>();

    /**
     * Adds the given factories to those already registered, replacing any with the same key; a
     * null map leaves them as they are.
     */
    public static void init(@NonNull BaseStyle defaultTheme, @Nullable Map<String, Callable<BaseStyle>> themeFactories) {
        blackColor = UiUtils.getColor(android.R.color.black);
        whiteColor = UiUtils.getColor(android.R.color.white);
        int screenBkColor = UiUtils.getColor(ColorIds.bk_main_content);
        int textColor = UiUtils.getColor(ColorIds.text_main_content);

        ThemeRegistry.defaultTheme = defaultTheme;
        if (themeFactories != null)
            ThemeRegistry.themeFactories.putAll(themeFactories);
    }

    @NonNull
    public static <T extends BaseStyle> T getTheme(String key) {
        BaseStyle theme = themeCache.get(key);
        if (theme == null) {
            Callable<BaseStyle> factory = themeFactories.get(key);
            try {
                Logger2.logDebug("** theme " + key + " not cached");
                if (factory != null) {
                    Logger2.logDebug("*** creating theme with " + factory);
                    final BaseStyle fTheme = factory.call();
                    if (fTheme != null) {
                        theme = fTheme;
                        themeCache.put(key, theme);
                    }
                }
            } catch (Exception ex) {
                // A failing factory is logged and nothing is cached, so it runs again on the next
                // lookup of the same key.
                Logger2.logDebug("theme init failed " + ex);
            }
        }
        // Unknown keys and failed factories get the shared default instance, cast unchecked to the
        // caller's type.
        if (theme == null)
            return (T) defaultTheme;

        return (T) theme;
    }

    /**
     * Replaces the factory but not a style already cached under the key; clearCache is needed
     * before the new factory takes effect.
     */
    public static void register(@NonNull String key, Callable<BaseStyle> factory) {
        themeFactories.put(key, factory);
    }

    public static void clearCache() {
        themeCache.clear();
    }

}
