/*
 * Chooses the language the bot speaks. An explicitly set code wins over the device locale, and any
 * code whose base part is missing from ChatManager's map falls back to "en".
 */
package selvolix.smartalytics.chat.bot;

import androidx.annotation.StringRes;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.chat.ChatManager;
import selvolix.smartalytics.chat.LangIds;

import java.util.Locale;

public class LanguageDetector {

    static String defaultLang = "en";
    static String currentLang = null;

    public static String getBotLanguage() {
        final String prelang = currentLang != null ? currentLang : detectDeviceLang();
        // For "pt-BR" the prefix "pt" is looked up, but the full "pt-BR" is returned. With no '-',
        // substring(0,-1) throws and the fallback prelang is used, so "ja" checks "ja" and yields
        // "en".
        String shortLang = ObjectUtils.callOrDefault(() -> prelang.substring(0, prelang.indexOf('-')), prelang);
        String lnang = ChatManager.getInstance().getLanguages().containsKey(shortLang) ? prelang : defaultLang;
        Logger2.logObjects(">locDet botLang ", lnang);
        return lnang;
    }

    public static String detectDeviceLang() {
        String deviceLanguage = Locale.getDefault().getLanguage();
        Logger2.logObjects(">locDet lang=", deviceLanguage);
        return deviceLanguage;
    }

    public static void setCurrentLang(String currentLang) {
        LanguageDetector.currentLang = currentLang;
    }

    /**
     * Looks up the exact code, so "pt-BR" gives lang_en. Unknown codes, and lookups that fail (for
     * example before init has filled the map), also give lang_en.
     */
    public static @StringRes int getLangResId(String lang) {
        return ObjectUtils.callOrDefaultLogged(() -> {
            Integer res = ChatManager.getInstance().getLanguages().get(lang);
            if (res != null) {
                return res;
            } else {
                return LangIds.lang_en;
            }
        }, LangIds.lang_en);
    }
}
