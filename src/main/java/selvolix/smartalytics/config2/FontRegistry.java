/*
 * Loads the app's five bundled font files, two Poppins and three Grotesk faces, into FontCache in
 * one static call.
 */
package selvolix.smartalytics.config2;

import selvolix.smartalytics.app2.FontCache;

public interface FontRegistry {
    static void registerFonts() {
        FontCache.loadFonts(
                "f_poppins_regular.otf",
                "f_poppins_bold.otf",
                "f_grotesk_regular.otf",
                "f_grotesk_semibold.otf",
                "f_grotesk_bold.otf"
        );
    }
}
