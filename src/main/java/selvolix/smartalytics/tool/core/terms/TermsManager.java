package selvolix.smartalytics.tool.core.terms;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.convert.JsonMapper;
import selvolix.smartalytics.config.ConfigIds;
import selvolix.smartalytics.actions.EventAction;
import selvolix.smartalytics.tool.core.SupervisorAgent;
import selvolix.smartalytics.tool.core.monitor.DeviceMonitorService;
import selvolix.smartalytics.tool.core.settings.UserSettings;
import selvolix.smartalytics.tool.integration.Launcher;
import selvolix.smartalytics.tool.net.BackendApi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Manages handling and retrieving of terms and conditions.
 */
public class TermsManager {

    // local default terms
    private static String termsVersion = "0.1";

    // remote terms
    private static boolean termsFromServer = false;
    /**
     * Null until local or remote terms are parsed; getAgreementText returns null while it is null.
     */
    private static JsonObject cachedTerms = null;

    /**
     * Only checks internal settings and does not go to the server.
     *
     * @return true if terms have ever been accepted
     */
    public static boolean hasAcceptedTerms() {

        // A blank stored version counts as not accepted.
        String terms = getAcceptedVersion();

        return terms != null && ! terms.trim().isEmpty();
    }

    @Nullable
    public static String getAcceptedVersion() {

        // Returned unchanged even when blank; blank is only logged. Callers that check only for
        // null treat blank as accepted.
        String version = UserSettings.termsVersion.getValue();

        if(version == null || version.trim().isEmpty()) {

            Logger2.logAt("user_action", "No version for accepted Terms and Conditions!", (byte) 4);
        }

        return version;
    }

    /**
     * @return text to display to user to agree to, or null if no terms are loaded
     */
    @Nullable
    public static String getAgreementText() {

        if(cachedTerms != null) {
            JsonElement node = cachedTerms.get("agreement");

            if(node !=null) {

                return node.getAsString();
            }
        }

        return null;
    }

    /**
     * Attempts to retrieve terms text from the backend and also reads the version,
     * falling back to local terms if that fails.
     */
    public static void refreshTerms() {

        // read local terms first
        if(cachedTerms == null) {
            Logger2.logDebug("read local terms");
            loadLocalTerms();
        }

        // only fetch from server once
        if(DeviceMonitorService.isOnline() && !termsFromServer) {

            try {

                // fetch from REST
                String latestTermsText = BackendApi.fetchTerms(SupervisorAgent.getAuthorization());

                // read
                if(latestTermsText != null) {
                    cachedTerms = JsonMapper.getTree().parse(latestTermsText).getAsJsonObject();
                    Logger2.logDebug("read terms from server");
                    termsFromServer = true;

                    // force re-read from UI
                    ActivityLauncher.broadcastAction(new EventAction("evtRmtTnCLd"));
                }

            } catch (Exception e) {
                // could be no network connection
                Logger2.logAt("app_start", "failed retrieving terms", (byte) 4);
                Logger2.logException("app_start", e, (byte) 4);
            }

            // Falls back to local terms when nothing usable was loaded.
            if(cachedTerms == null) {
                // read again
                loadLocalTerms();
                Logger2.logDebug("read local terms AGAIN");
                termsFromServer = false;
            }

        }

        // save in member
        if(cachedTerms != null) {
            termsVersion = cachedTerms.get("version").getAsString();
        }
    }

    public static boolean isTermsFromServer() {
        return termsFromServer;
    }

    /**
     * Reads the app specific terms, or the terms bundled with the tool if those are missing or incomplete.
     */
    private static void loadLocalTerms() {

        try {
            String termsUrl = Launcher.getToolSettings().getTermsUrl();
            cachedTerms = JsonMapper.getTree().parse(termsUrl).getAsJsonObject();
            String version = cachedTerms.get("version").getAsString();
            String agreementText = cachedTerms.get("agreement").getAsString();

            // reject incomplete terms
            if(version.trim().isEmpty()
                    || agreementText.trim().length() < 100 ) {
                cachedTerms = null;
            }

        } catch (Exception e) {

            cachedTerms = null;
            Logger2.logAt("app_start", "failed finding app specific terms, reverting to fallback terms included with tool", (byte) 2);
        }

        // Bundled terms are the last resort; if they also fail, cachedTerms stays null.
        if(cachedTerms == null) {
            try {
                InputStream input = Session.getResources().openRawResource(ConfigIds.fallback_terms);
                cachedTerms = JsonMapper.getTree().parse(new InputStreamReader(input)).getAsJsonObject();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the in-memory termsVersion, not the stored setting. Offline, nothing is sent and
     * nothing here retries.
     */
    protected static void sendAcceptedVersion() {

        // send terms version to backend
        try {
            if(DeviceMonitorService.isOnline()) {

                // grab authorization
                String auth = SupervisorAgent.getAuthorization();

                // actually send to backend
                boolean success = BackendApi.acceptTerms(termsVersion, auth);

                if(success) {
                    Logger2.logAt("app_start", "sent terms version", (byte) 2);
                }
            }

        } catch (Exception e) {

            Logger2.logAt("app_start", "failed sending accepted terms version" + e.toString(), (byte) 4);
        }
    }

    /**
     * Exact inverse of hasAcceptedTerms: a null or blank stored version needs acceptance.
     */
    public static boolean needsTermsAcceptance() {

        String version = UserSettings.termsVersion.getValue();

        return version == null || version.trim().isEmpty();
    }

    public static void acceptTerms() {

        // Both flags are written synchronously on the caller's thread, before the tool is enabled.
        UserSettings.setMeasurementEnabled(true);
        UserSettings.analyticsEnabled.setValue(true);


        // do rest calls sequentially and not on calling thread
        ThreadHelper.executeSerial(() -> {

            // apply out version string
            UserSettings.termsVersion.setValue(termsVersion);

            // send accepted version to backend
            sendAcceptedVersion();
        });

        // start monitor etc.
        Launcher.enable();
    }
}
