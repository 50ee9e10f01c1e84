/*
 * Maps a mobile country code and network code pair to a carrier name, using a properties table
 * read once from the mccmnc2carrier asset.
 */
package selvolix.smartalytics.telephony;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.core.logging.Logger2;

import java.io.InputStream;
import java.util.Properties;

public class CarrierLookup {

    private static Properties carriers;

    public static void load(){
        if(carriers == null){
            // The table is assigned before loading, so a failed load leaves it empty and is not
            // retried, and every lookup then returns null.
            carriers = new Properties();

            ThreadHelper.runSafely(
                    (ThrowingRunnable) () -> {
                        InputStream is = Session.getAssets().open("mccmnc2carrier");
                        carriers.load(is);
                    },
                    t -> Logger2.logObjects(t)
            );
        }
    }

    @Nullable
    public static String lookupCarrier(@NonNull Object mcc, @NonNull Object mnc){
        load();
        // The key joins the two string forms: mcc 310 with mnc "01" gives "31001", but an Integer
        // mnc of 1 gives "3101".
        String key = "" + mcc + mnc;
        String carrier = carriers.getProperty(key);
        return  carrier;
    }

}
