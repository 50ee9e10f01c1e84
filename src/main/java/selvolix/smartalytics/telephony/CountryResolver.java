/*
 * Resolves a country code from clues gathered at runtime: the mcc clue is looked up in a table
 * read from the mcc2iso3166 asset. Clues are key-value strings kept in memory and mirrored to the
 * internal file country.clues, so they persist across runs. putClue writes the whole set back
 * after each change.
 */
package selvolix.smartalytics.telephony;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.files.FileOps;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.core.logging.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

public class CountryResolver {

    private static Properties mccToIso;
    private static Properties clues;
    private static File clueFile;

    public static void loadCountryClues(){
        // The asset table is read only once, but the clue set below is recreated and reread from
        // the file on every call.
        if(mccToIso == null){
            mccToIso = new Properties();
            ThreadHelper.runSafely(
                    (ThrowingRunnable) () -> {
                        InputStream is = Session.getAssets().open("mcc2iso3166");
                        mccToIso.load(is);
                    },
                    t -> Logger2.logObjects(t)
            );
        }

        clues = new Properties();
        clueFile = FileOps.internalFile("country.clues");
        if(clueFile.exists()){
            ThreadHelper.runSafely(
                    (ThrowingRunnable) () -> clues.load(new FileInputStream(clueFile)),
                    t -> Logger2.logObjects(t)
            );
            clues.list(System.out);
        }
    }

    public static synchronized void putClue(String key, String value){
        if(clues == null)
            loadCountryClues();

        Logger2.logObjects(">cntres +clue[", key, "]=", value);
        String v = clues.getProperty(key);
        // A null value, or one equal to the stored value, causes no write.
        if(value != null && (v == null || !v.equals(value))){
            clues.put(key, value);

            ThreadHelper.runSafely(
                    (ThrowingRunnable) () -> clues.store(new FileOutputStream(clueFile), ""),
                    t -> Logger2.logObjects(t)
            );
        }
    }

    @Nullable
    public static String getCountryCode(){
        // Both lookups fall back to null through ObjectUtils.callOrDefault, so a missing mcc clue
        // or a missing table entry yields null.
        String mcc = ObjectUtils.callOrDefault(() -> clues.getProperty("mcc"), null);
        return ObjectUtils.callOrDefault(() -> mccToIso.getProperty(mcc), null);
    }

    @Nullable
    public static String getAsn(){
        // Returns null until the clues have been loaded.
        return clues == null? null : clues.getProperty("asn");
    }
}
