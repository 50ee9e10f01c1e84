/*
 * Caches Typefaces loaded from app assets in one static map keyed by asset file name, and every
 * method shares that map. getTypeface and the regular, bold and semibold wrappers load a font the
 * first time it is asked for and fall back to Typeface.DEFAULT when the map has no entry.
 * getBoldTypeface and getRegularTypefaceOrDefault only read the map, so they return the platform
 * default until some other call has loaded that file.
 */
package selvolix.smartalytics.app2;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import androidx.annotation.NonNull;

import selvolix.smartalytics.core.Session;

import java.util.HashMap;
import java.util.Map;

public class FontCache {

    static Map<String, Typeface> fontCache = new HashMap<>();

    @NonNull
    public static Typeface getTypeface(String fileName) {
        if (!fontCache.containsKey(fileName)) {
            loadFonts(fileName);
        }
        Typeface font = fontCache.get(fileName);
        return font != null ? font : Typeface.DEFAULT;
    }

    public static Typeface getBoldTypeface() {
        Typeface font = fontCache.get("f_grotesk_bold.otf");
        return font != null ? font : Typeface.DEFAULT_BOLD;
    }

    public static Typeface getRegularTypeface() {
        return getTypeface("f_grotesk_regular.otf");
    }

    public static Typeface getBoldTypefaceOrLoad() {
        return getTypeface("f_grotesk_bold.otf");
    }

    public static Typeface getSemiboldTypeface() {
        return getTypeface("f_grotesk_semibold.otf");
    }

    /**
     * Each name is loaded and stored even when it is already cached, which replaces the earlier
     * entry. A null or empty argument list does nothing.
     */
    public static void loadFonts(String... fileNames) {
        if (fileNames == null || fileNames.length == 0) return;
        final AssetManager am = Session.getAssets();
        for(String fileName : fileNames) {
            Typeface font = Typeface.createFromAsset(am, fileName);
            fontCache.put(fileName, font);
        }

    }

    @NonNull
    public static Typeface getRegularTypefaceOrDefault() {
        Typeface font = fontCache.get("f_grotesk_regular.otf");
        return font != null ? font : Typeface.DEFAULT;
    }

    public static Typeface boldTypeface() {
        return getBoldTypeface();
    }
}
