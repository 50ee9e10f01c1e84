/*
 * Static helpers that send authenticated HTTP requests with the HttpRequest library and hand back
 * the raw response body as a string for callers to parse. Each call needs authToken, inherited
 * from ApiBase, to be set beforehand. Each applies a 2-second connect timeout plus a per-call read
 * timeout and treats only status 200 as success. The recommendations and count requests first pass
 * their URL through withLocationQuery, which adds a country or asn query parameter.
 */
package selvolix.smartalytics.listings.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.core.net.ApiBase;
import com.github.kevinsawicki.http.HttpRequest;
import selvolix.smartalytics.config.ApiUrls;
import selvolix.smartalytics.convert.JsonMapper;
import selvolix.smartalytics.market.model.net.sell.PropertyFilter;
import selvolix.smartalytics.telephony.CountryResolver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Every call returns null (or false) when authToken is null, when the status is anything but 200,
 * or on any Throwable. Callers cannot tell these cases apart.
 */
public class ListingsApi extends ApiBase {

    /**
     * Resolved once when the class is initialised, and every endpoint constant below is built from
     * it at the same time. A later change in ApiUrls.baseUrl is therefore not seen.
     */
    static final String baseUrl = ApiUrls.baseUrl();

    static final String appCategoryUsageUrl = baseUrl + "/v1/app-category-usage",
            deviceDetailsUrl = baseUrl + "/v1/next-phone/model-details",
            brandsUrl = baseUrl + "/v1/next-phone/brands",
            recommendationCountUrl = baseUrl + "/v1/next-phone/recommendations/count",
            recommendationsUrl = baseUrl + "/v1/next-phone/recommendations",
            buyEventsUrl = baseUrl + "/v1/next-phone/events/buy-events";

    @Nullable
    public static String postAppCategoryUsage(JsonElement payload) {
        if (authToken == null) {
            return null;
        }
        String appCats = null;
        try {
            HttpRequest httpRequest = HttpRequest.post(appCategoryUsageUrl);
            httpRequest.authorization(authToken);
            httpRequest.connectTimeout(2000);
            httpRequest.contentType("application/json");
            // This call allows 15 seconds to read the response, nearly twice the 8 seconds the
            // other calls use.
            httpRequest.readTimeout(15000);
            httpRequest.send(payload.toString());
            // Only exactly 200 counts; any other 2xx status still yields null.
            if (httpRequest.code() == 200) {
                appCats = httpRequest.body();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return appCats;
    }


    @Nullable
    public static String postListings(JsonElement payload) {
        if (authToken == null) {
            return null;
        }
        String listings = null;
        try {
            // The query parameter comes from withLocationQuery; with no usable location the bare
            // URL is posted.
            String url = withLocationQuery(recommendationsUrl);
            Logger2.logObjects(new Object[]{">mrkcli listings url ", url});
            String reqBody = payload.toString();
            Logger2.logObjects(new Object[]{">mrkcli req details ", reqBody});
            HttpRequest httpRequest = HttpRequest.post(url);
            httpRequest.authorization(authToken);
            httpRequest.connectTimeout(2000);
            httpRequest.contentType("application/json");
            httpRequest.readTimeout(8000);

            httpRequest.send(reqBody);
            int statusCode = httpRequest.code();
            if (statusCode == 200) {
                listings = httpRequest.body();
            }
            // Logged for every status, so a failed request shows its status code and message next
            // to a null body.
            Logger2.logObjects(">mrkcli store listings -> ", statusCode, " ", httpRequest.message(), "\n = ", listings);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return listings;
    }

    public static String fetchBrands() {
        if (authToken == null) {
            return null;
        }
        String brands = null;
        try {
            HttpRequest httpRequest = HttpRequest.get(brandsUrl);
            httpRequest.authorization(authToken);
            httpRequest.connectTimeout(2000);
            httpRequest.contentType("application/json");
            httpRequest.readTimeout(8000);
            // No send precedes this, so reading the status code is what performs the GET. The
            // content type header is set even though no body is sent.
            int statusCode = httpRequest.code();
            if (statusCode == 200) {
                brands = httpRequest.body();
            }
            Logger2.logDebug("brands -> " + statusCode + " " + httpRequest.message() + " = " + brands);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return brands;
    }

    public static boolean postBuyEvent(@NonNull String buyEventJson) {
        if (authToken == null) {
            return false;
        }
        boolean posted = false;
        try {
            HttpRequest httpRequest = HttpRequest.post(buyEventsUrl);
            httpRequest.authorization(authToken);
            httpRequest.connectTimeout(2000);
            // The JSON string is sent as plain text, unlike the other posts, which declare
            // application/json.
            httpRequest.contentType("text/plain");
            httpRequest.readTimeout(8000);
            httpRequest.send(buyEventJson);
            int statusCode = httpRequest.code();
            if (statusCode == 200) {
                posted = true;
            }
        } catch (Throwable ex) {
            // Failures here go to Logger2 rather than to the stack trace printed by the other
            // calls.
            Logger2.logObjects(ex);
        }
        return posted;
    }

    @Nullable
    public static String fetchDeviceRecommendations(JsonObject record) {
        if (authToken == null) {
            return null;
        }
        String recomms = null;
        try {
            // Posts the record to the model-details endpoint and adds no location query.
            HttpRequest httpRequest = HttpRequest.post(deviceDetailsUrl);
            httpRequest.authorization(authToken);
            httpRequest.connectTimeout(2000);
            httpRequest.contentType("application/json");
            httpRequest.readTimeout(8000);
            httpRequest.send(record.toString());
            int statusCode = httpRequest.code();
            Logger2.logObjects(">mrkcli device recomm -> ", statusCode, " ", httpRequest.message());
            if (statusCode == 200) {
                recomms = httpRequest.body();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return recomms;
    }


    static String withLocationQuery(String url) {
        String iso = CountryResolver.getCountryCode();
        Logger2.logObjects(new Object[]{">mrkcli listings country iso ", iso});
        // A country code of at least two characters wins and is trimmed before use. Otherwise an
        // ASN longer than two characters is used, and failing both the URL is returned unchanged.
        // For example, a code of US gives url?country=US.
        if (iso == null || iso.length() < 2) {
            String mobileCarrier = CountryResolver.getAsn();
            Logger2.logObjects(new Object[]{">mrkcli listings ASN ", mobileCarrier});
            if (mobileCarrier != null && mobileCarrier.length() > 2) {
                // Both callers pass endpoint constants with no query yet, so the parameter is
                // joined with a question mark.
                url = String.format("%s?%s=%s", url, "asn", mobileCarrier);
            }
        } else {
            url = String.format("%s?%s=%s", url, "country", iso.trim());
        }
        return url;
    }

    public static String countListings(List<PropertyFilter> pfs) {
        if (authToken == null) {
            return null;
        }
        String count = null;
        try {
            String url = withLocationQuery(recommendationCountUrl);
            Logger2.logObjects(new Object[]{">mrkcli count url ", url});
            HttpRequest httpRequest = HttpRequest.post(url);
            httpRequest.authorization(authToken);
            httpRequest.connectTimeout(2000);
            httpRequest.contentType("application/json");
            httpRequest.readTimeout(8000);
            // The filter list is serialised with JsonMapper and posted as the body; the count
            // comes back as the raw body text.
            String reqDetails = JsonMapper.toJson(pfs);
            String logMsg = "count req " + recommendationCountUrl + " " + reqDetails;
            Logger2.logObjects(new Object[]{">Mkcli counting listings : " + reqDetails});
            httpRequest.send(reqDetails);
            int statusCode = httpRequest.code();
            if (statusCode == 200) {
                count = httpRequest.body();
            }
            String countMsg = "store listings count -> " + statusCode + " " + httpRequest.message() + "\n = " + count;
            logMsg += countMsg;
            Logger2.logDebug(countMsg);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return count;
    }


}
