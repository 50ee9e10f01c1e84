/*
 * Makes static HTTP calls to the evaluation backend: it posts battery discharge and charging speed
 * data, and it fetches recommendations, stories, insights, a report page link, phone statistics
 * and AI insight text. Each call builds a request with an auth token and the client version as
 * user agent, reads the status with code(), and on 200 reads the body, mostly mapping it through
 * JsonMapper. Failures and non-200 replies are logged and become a null return, except that
 * fetchPhoneStats rethrows ContinueWaitException. getSecurityPatch and getOsVersion build on
 * fetchPhoneStats and pick single fields from the first entry of its array.
 */
package selvolix.smartalytics.evalclient;

import android.os.Build;

import androidx.annotation.Nullable;

import com.github.kevinsawicki.http.HttpRequest;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.action.OverlayAction;
import selvolix.smartalytics.core.net.ApiBase;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.JsonMapper;
import selvolix.smartalytics.common.convert.model.DeviceModel;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.config.ApiUrls;
import selvolix.smartalytics.eval.model.net.BatteryDischargeReqData;
import selvolix.smartalytics.eval.model.net.BatteryDischargeResponse;
import selvolix.smartalytics.eval.model.net.ChargingSpeedReqData;
import selvolix.smartalytics.eval.model.net.ChargingSpeedResponse;
import selvolix.smartalytics.eval.model.net.InsightArticle;
import selvolix.smartalytics.eval.model.net.PhoneStatsReqData;
import selvolix.smartalytics.eval.model.net.Recommendation;
import selvolix.smartalytics.eval.model.net.Story;
import selvolix.smartalytics.tool.core.SupervisorAgent;
import selvolix.smartalytics.tool.net.BackendApi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** Backend API client to communicate with evaluation server */
public class EvalApiClient extends BackendApi {
    /**
     * Refuses to send without ApiBase.authToken. It then serializes the request, broadcasts the
     * JSON as a MessageAction, posts it, and parses a 200 body into BatteryDischargeResponse; any
     * other code or an exception gives null.
     */
    @Nullable
    public static BatteryDischargeResponse postBatteryDischarge(BatteryDischargeReqData reqData){
        BatteryDischargeResponse batteryDischargeResponse = null;
        try {
            if (ApiBase.authToken == null || ApiBase.authToken.isEmpty()) {
                Logger2.logObjects(">evalcli abort sending battery discharge due to missing auth header");
                return null;
            }
            final String json =  JsonMapper.toJson(reqData);
            Logger2.logObjects(">evalcli post battery discharge payload ", json);

            ActivityLauncher.broadcastAction(new MessageAction(json));

            // Only a 2 s connect timeout is set here; no read timeout is set on this request.
            HttpRequest request = HttpRequest.post(ApiUrls.batteryConsumptionUrl()).connectTimeout(2000);

            request.authorization(ApiBase.authToken).userAgent(ApiBase.clientVersion).contentType("application/json").send(json);
            // code() completes the request, so the body must already be sent at this point. The
            // body is read whatever the status, so it can be logged.
            int code = request.code(); // resp code
            final String responseJson = request.body(); // resp payload
            Logger2.logObjects(">evalcli post battery discharge resp code " , code, " | " , request.message(), " .. ", responseJson);

            if (code == 200) {
                // Parsing runs through callOrDefaultLogged with null as its default value.
                batteryDischargeResponse = ObjectUtils.callOrDefaultLogged(() -> JsonMapper.fromJson(responseJson, BatteryDischargeResponse.class), null);
            }
        } catch (Throwable t) {
            Logger2.logError(">evalcli post battery discharge threw ", t);
        }
        return batteryDischargeResponse;
    }

    /**
     * Builds the recommendations URL from the default locale's language and the country code from
     * CountryResolver, and refuses to run without ApiBase.authToken.
     */
    @Nullable
    public static List<Recommendation> getRecommendations(String brand, String model) {
        List<Recommendation> recommendationList = null;
        try {
            if (ApiBase.authToken == null || ApiBase.authToken.isEmpty()) {
                Logger2.logObjects(">evalcli abort retrieving recommendations due to missing auth header");
                return null;
            }
            HttpRequest request = HttpRequest.get(ApiUrls.productRecommendationsUrl(java.util.Locale.getDefault().getLanguage(), selvolix.smartalytics.telephony.CountryResolver.getCountryCode())).connectTimeout(2000);
            request.authorization(ApiBase.authToken).userAgent(ApiBase.clientVersion);

            int code = request.code(); // resp code
            if (code == 200) {
                final String responseJson = request.body(); // resp payload
                // A 200 body is read as a JSON list of Recommendation; any other code leaves the
                // result null.
                recommendationList = JsonMapper.listFromJson(responseJson, Recommendation.class);
                Logger2.logObjects(">evalcli got recommendations: ", responseJson);
            }
        } catch (Throwable t) {
            Logger2.logError(">evalcli recommendations threw ", t);
        }
        return recommendationList;
    }

    /**
     * Unlike most calls here, this one has no auth-token guard. A null or empty locale falls back
     * to "en", and a null or empty OS version falls back to the device's own
     * Build.VERSION.RELEASE.
     */
    @Nullable
    public static List<Story> getStories(String locale, String phoneOsVersionName) {
        List<Story> storyList = null;
        try {
            if (locale == null || locale.isEmpty())
                locale = "en";

            if (phoneOsVersionName == null || phoneOsVersionName.isEmpty())
                phoneOsVersionName = Build.VERSION.RELEASE;

            final String storyUrl = ApiUrls.learnMoreArticlesUrl(locale, phoneOsVersionName);
            Logger2.logObjects(">evalCli stories ", storyUrl);

            HttpRequest request = HttpRequest.get(storyUrl).connectTimeout(2000);
            request.authorization(ApiBase.authToken).userAgent(ApiBase.clientVersion);

            int code = request.code(); // resp code
            if (code == 200) {
                final String responseJson = request.body(); // resp payload
                storyList = JsonMapper.listFromJson(responseJson, Story.class);
                Logger2.logObjects(">evalcli got stories: ", responseJson);
            }
        } catch (Throwable t) {
            Logger2.logError(">evalcli get stories threw ", t);
        }
        return storyList;
    }

    /**
     * Takes its token from SupervisorAgent.getAuthHeader() instead of ApiBase.authToken and also
     * sets a 4 s read timeout. A 200 body is returned unchanged as the link.
     */
    public static String getEvalResultPageLink()
    {
        String pageLink = null;
        try {
            final String url = ApiUrls.deviceReportUrl();
            String theAuthToken = SupervisorAgent.getAuthHeader();
            if (theAuthToken == null || theAuthToken.isEmpty()) {
                Logger2.logObjects(">evalcli abort sending eval result due to missing auth header");
                return null;
            }

            HttpRequest request = HttpRequest.get(url).connectTimeout(2000).readTimeout(4000);

            request.authorization(theAuthToken).userAgent(ApiBase.clientVersion);

            int code = request.code(); // resp code

            // ok
            if (code == 200) {
                pageLink = request.body(); // resp payload
            }
        } catch (Throwable t) {
            Logger2.logError(">evalcli get data page link threw ", t);
        }
        return pageLink;
    }

    /**
     * Fetches English insight articles only, whatever the device locale, and maps a 200 body to a
     * list of InsightArticle.
     */
    @Nullable
    public static List<InsightArticle> getInsights() {
        List<InsightArticle> insightResults = null;
        try {
            if (ApiBase.authToken == null || ApiBase.authToken.isEmpty()) {
                Logger2.logObjects(">evalcli abort retrieving insights due to missing auth header");
                return null;
            }

            // currently retrieve only English content
            final String insightsUrl = ApiUrls.phoneInsightsUrl("en");

            HttpRequest request = HttpRequest.get(insightsUrl).connectTimeout(2000);
            request.authorization(ApiBase.authToken).userAgent(ApiBase.clientVersion);

            int code = request.code(); // resp code
            if (code == 200) {
                final String responseJson = request.body(); // resp payload
                insightResults = JsonMapper.listFromJson(responseJson, InsightArticle.class);

                Logger2.logObjects(">evalcli got insights: ", responseJson);
            }
        } catch (Throwable t) {
            Logger2.logError(">evalcli insights threw ", t);
        }
        return insightResults;
    }

    /**
     * Asks fetchPhoneStats for the security patch KPI of the current model and returns the text
     * before the first 'T', so "abcTdef" gives "abc". A null stats array, a missing key, a value
     * without 'T' (indexOf returns -1 and substring throws) or a ContinueWaitException is caught
     * and gives null.
     */
    public static String getSecurityPatch()
    {
        String securityPatch = null;
        try {
            final JsonArray stats = fetchPhoneStats(
                    new PhoneStatsReqData("KPI_SECURITY_PATCH_MAX_MODEL_PATCH_DATE",
                            DeviceModel.current(), System.currentTimeMillis()));

            final String securityPatchData = stats.get(0).getAsJsonObject().get("KpiSecurityPatch.maxSecurityPatch").getAsString();

            final int firstSepIndex = securityPatchData.indexOf('T');

            securityPatch = securityPatchData.substring(0, firstSepIndex);

        }catch (Throwable t) {
            Logger2.logError(">evalcli sepatch threw ", t);
        }
        return securityPatch;
    }

    /**
     * Joins the "KpiOsv.maxOsv" array of the first entry with dots, so [14, 0, 1] gives "14.0.1",
     * with each element added in its JSON toString form. Any exception, including
     * ContinueWaitException, gives null.
     */
    public static String getOsVersion()
    {
        String osVersion = null;
        try {
            final JsonArray stats = fetchPhoneStats(new PhoneStatsReqData("KPI_OSV_MAX_MODEL_OS",
                    DeviceModel.current(), System.currentTimeMillis()));

            final JsonArray versionList = stats.get(0).getAsJsonObject().get("KpiOsv.maxOsv").getAsJsonArray();

            // Seeding the builder with element 0 and putting '.' before each later element keeps
            // dots only between parts; an empty array makes get(0) throw, which ends in null.
            final StringBuilder versionBuilder = new StringBuilder(versionList.get(0).toString());

            for (int i = 1; i< versionList.size(); i++) {
                versionBuilder.append('.').append(versionList.get(i));
            }

            osVersion = versionBuilder.toString();

        }catch (Throwable t) {
            Logger2.logError(">evalcli osver threw ", t);
        }
        return osVersion;
    }

    /**
     * Follows the same flow as postBatteryDischarge, with three differences: there is no
     * MessageAction broadcast, the content type names a UTF-8 charset, and the body is read only
     * on 200.
     */
    @Nullable
    public static ChargingSpeedResponse postChargingSpeed(ChargingSpeedReqData reqData){
        ChargingSpeedResponse chargingSpeedResponse = null;
        try {
            if (ApiBase.authToken == null || ApiBase.authToken.isEmpty()) {
                Logger2.logObjects(">evalcli abort sending charging speed due to missing auth header");
                return null;
            }
            final String json =  JsonMapper.toJson(reqData);
            Logger2.logObjects(">evalcli post charging speed payload ", json);

            HttpRequest request = HttpRequest.post(ApiUrls.chargingSpeedUrl()).connectTimeout(2000);

            request.authorization(ApiBase.authToken).userAgent(ApiBase.clientVersion).contentType("application/json; charset=UTF-8").send(json);
            int code = request.code(); // resp code
            Logger2.logObjects(">evalcli post charging speed resp code " , code, " | " , request.message());
            if (code == 200) {
                final String responseJson = request.body(); // resp payload
                Logger2.logObjects(">evalcli post charging speed res = ", responseJson);

                chargingSpeedResponse = ObjectUtils.callOrDefaultLogged(() -> JsonMapper.fromJson(responseJson, ChargingSpeedResponse.class), null);
            }
        } catch (Throwable t) {
            Logger2.logError(">evalcli post charging speed threw ", t);
        }

        return chargingSpeedResponse;
    }

    /**
     * Posts the stats request and on 200 parses the body as a JSON array. If the first entry's
     * "error" field reads "Continue wait" in any letter case, it throws ContinueWaitException; a
     * missing token, a non-200 code or any other failure gives null.
     */
    public static JsonArray fetchPhoneStats(PhoneStatsReqData reqData) throws ContinueWaitException
    {
        JsonArray dataSeries = null;
        try {
            if (ApiBase.authToken == null || ApiBase.authToken.isEmpty()) {
                Logger2.logObjects(">evalcli abort retrieving phone stats due to missing auth header");
                return null;
            }

            String json = JsonMapper.toJson(reqData);
            HttpRequest request = HttpRequest.post(ApiUrls.phoneStatsUrl()).connectTimeout(2000);
            request.authorization(ApiBase.authToken).userAgent(ApiBase.clientVersion).contentType("application/json; charset=UTF-8").send(json);
            int status = request.code(); // resp code
            if (status == 200) {
                dataSeries = ObjectUtils.callOrDefaultLogged(() -> JsonMapper.getTree().parse(request.body()).getAsJsonArray(), null);

                if (dataSeries != null && dataSeries.size() > 0)
                {
                    final JsonElement firstEntry = dataSeries.get(0);
                    // continue to wait
                    if ("Continue wait".equalsIgnoreCase(ObjectUtils.callOrDefault( () -> firstEntry.getAsJsonObject().get("error").getAsString(),"")))
                    {
                        throw new ContinueWaitException();
                    }
                }
            }
        } catch (ContinueWaitException e)
        {
            throw e;
        } catch (Throwable t)
        {
            Logger2.logError("evalcli phone stats retrieve threw ", t);
        }
        return dataSeries;
    }



    /**
     * Posts the content to the AI insight endpoint and returns the raw 200 body as a string,
     * without parsing it. A non-200 reply is broadcast as a MessageAction and an exception as an
     * OverlayAction, and both return null.
     */
    @Nullable
    public static String getAiInsight(String content, int timeout)
    {
        String aiInsight = null;
        try {
            if (ApiBase.authToken == null || ApiBase.authToken.isEmpty()) {
                Logger2.logObjects(">evalcli abort retrieving insights due to missing auth header");
                return null;
            }

            // A timeout outside 100 ms to 900,000 ms (15 min) is replaced by 30,000 ms: 50 becomes
            // 30,000, while 60,000 stays.
            if (timeout < 100 || timeout > 15 * 60_000)
                timeout = 30_000;

            Logger2.logObjects(">evalcli pains conlen ", content.length(), ", timeout ", timeout);
            // The body is encoded with Java's UTF_16 charset, which prepends a byte-order mark.
            // contentLength is taken from this array, so the header matches exactly the bytes that
            // send writes.
            final byte[] encodedContent = content.getBytes(StandardCharsets.UTF_16);
            HttpRequest request = HttpRequest.post(ApiUrls.aiInsightsUrl())
                    .connectTimeout(2000)
                    .readTimeout(timeout)
                    .authorization(ApiBase.authToken)
                    .contentType("application/json")
                    .contentLength(encodedContent.length)
                    .header("Host", "api.backend.example")
                    ;
            request.send(encodedContent);

            int code = request.code(); // resp code
            if (code == 200) {
                final String responseJson = request.body(); // resp payload
                Logger2.logObjects(">evalcli got ai insight ", responseJson);
                aiInsight = responseJson;
            }
            else{
                final String failMsg = request.message();
                ActivityLauncher.broadcastAction(new MessageAction("HTTP error "+code + " "+ failMsg));
                Logger2.logObjects(">evalcli ai insight result error ", code, " -- ", failMsg);
            }
        }
        catch (Throwable t)
        {
            Logger2.logError(">evalcli ai ins threw  ", t);
            String possibleError = Formats.stackTraceToString(t);
            // A timeout is detected by searching the rendered stack trace for the exception's
            // class name and is replaced with a readable sentence; any other error shows the full
            // trace.
            if (possibleError.contains("SocketTimeoutException"))
                 possibleError = "The AI failed to respond in the allocated time.";
            ActivityLauncher.broadcastAction(new OverlayAction("AI Diagnostic error ", possibleError));
        }

        return aiInsight;
    }
}
