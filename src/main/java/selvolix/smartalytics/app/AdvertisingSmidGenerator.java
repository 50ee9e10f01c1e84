/*
 * Fetches the Google Play advertising ID on a pool thread, logs it with its dashes stripped and
 * read as a base-16 number, and stores the raw ID under the "imei" key of IdentityStore. Any
 * Throwable is caught and logged, and a failure before the store leaves nothing stored.
 */
package selvolix.smartalytics.app;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.telephony.IdentityStore;
import selvolix.smartalytics.tool.core.SupervisorAgent;

import java.math.BigInteger;

public class AdvertisingSmidGenerator extends SmidGenerator{

    @Override
    protected void generateSmid(Activity activity) {

        Context context = Session.getContext();
        // The advertising ID lookup must not run on the main thread, so all work is handed to the
        // pool and generateSmid returns at once.
        ThreadHelper.executeOnThreadPool(() -> {
            try {
                SupervisorAgent.startSmidGeneration();
                String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                String smid = ThreadHelper.callSafely(() -> id.replaceAll("-",""), null);
                // Logging comes before the store, so a null or non-hex stripped string makes
                // BigInteger throw, the catch logs it and putValue is skipped.
                Logger2.logObjects("@#$ got adv id ",id,   " --> ",new BigInteger(smid,16),   "<<< ",smid.toString());

                IdentityStore.putValue("imei", id);
            }
            catch (Throwable t) {
                Logger2.logObjects("@#$ failed getting aii ",t);
            }
        });
    }

}
