/*
 * Wraps the backend HTTP calls the SDK makes: device-ID generation, ISP lookup, terms and config
 * retrieval, uploads of measurements, app snapshots, usage, logs and report data, and device-spec
 * checks. Each public static method builds one HttpRequest (or a short series of them), sets the
 * auth header from SupervisorAgent's token or the tokens inherited from ApiBase, and turns the
 * status code into a return value or a ReportManager callback. Many calls first consult the shared
 * isRateLimited() flag and call handleRateLimit() on HTTP 429, so one throttled response pauses
 * the other rate-checked calls. Stored records are read from LocalStorage and are removed only
 * after the server accepts them.
 */
package selvolix.smartalytics.tool.net;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.action.OverlayAction;
import selvolix.smartalytics.convert.JsonMapper;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.core.logging.LogFiles;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.core.net.ApiBase;
import com.github.kevinsawicki.http.HttpRequest;
import selvolix.smartalytics.common.net.http.StreamWrapper;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.tracking.Event;
import selvolix.smartalytics.config.ApiUrls;
import selvolix.smartalytics.battery.DeviceInfo2;
import selvolix.smartalytics.diagnostics.TraceLogger;
import selvolix.smartalytics.reporting.ReportManager;
import selvolix.smartalytics.time.Converters;
import selvolix.smartalytics.time.LocalStorage;
import selvolix.smartalytics.time.TimeFormatter;
import selvolix.smartalytics.tool.core.LicenseManager;
import selvolix.smartalytics.tool.core.SamplingAgent;
import selvolix.smartalytics.tool.core.SupervisorAgent;
import selvolix.smartalytics.tool.core.TimeKeeper;
import selvolix.smartalytics.tool.core.identity.IdentityProvider;
import selvolix.smartalytics.tool.core.monitor.DeviceMonitorService;
import selvolix.smartalytics.tool.integration.Launcher;
import selvolix.smartalytics.tool.models.AppSnapshotBatch;
import selvolix.smartalytics.tool.models.BaseRequestBody;
import selvolix.smartalytics.tool.models.ConfigRequest;
import selvolix.smartalytics.tool.models.ModelDetail;
import selvolix.smartalytics.tool.models.data.PrerequisiteDataRecord;
import selvolix.smartalytics.tool.models.data.SamplingRunRecord;
import selvolix.smartalytics.tool.models.data.UploadRecord;
import selvolix.smartalytics.tool.models.data.UploadRecord_;
import selvolix.smartalytics.tool.models.data.app.AppsSnapshotRecord;
import selvolix.smartalytics.tool.net.errors.NtpRuntimeException;

import io.objectbox.query.QueryBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import lombok.SneakyThrows;

public class BackendApi extends ApiBase {

    /**
     * One gzip wrapper instance shared by every request that compresses its body (report data and
     * logs); it holds no per-request state, so sharing it across calls works.
     */
    private static StreamWrapper gzipCompressor = new GzipCompressor();

    /**
     * Non-null only while uploadMeasurements is running; a second caller that sees it set returns
     * false instead of starting a parallel upload, and the finally block resets it to null
     * whatever the outcome.
     */
    private static volatile MeasurementUploader uploadTask;


    /**
     * Adapts a request's output stream into a GZIPOutputStream, so bytes written to the request
     * are compressed on the way out.
     */
    static class GzipCompressor implements StreamWrapper {

        @Override
        public OutputStream wrap(OutputStream out) {
            GZIPOutputStream outputStream = null;
            try {
                outputStream = new GZIPOutputStream(out);
            } catch (IOException e) {
                // If the GZIP header cannot be written, the trace is printed and wrap returns null
                // rather than the original stream.
                e.printStackTrace();
            }
            return outputStream;
        }

    }


    /**
     * Uploads stored measurement records through MeasurementUploader and reports the outcome as an
     * analytics event; returns true only when the uploader reports data was uploaded, and false
     * when another upload is running or anything throws.
     */
    public static boolean uploadMeasurements(String authToken, long currentTime) {

        if (uploadTask == null) {
            boolean success = false;
            try {
                Logger2.logObjects(">smrtcli - begin upload meas up to ", currentTime);
                uploadTask = new MeasurementUploader(authToken, currentTime);

                List<UploadRecord> toUpload = LocalStorage.runInBox(UploadRecord.class, io.objectbox.Box::getAll);
                if (toUpload != null) {
                    // Caps one run at 8 records: with 20 stored records, only the first 8 from the
                    // box are uploaded and the remaining 12 wait for a later call.
                    final int STOP = Math.min(toUpload.size(), 8);
                    Logger2.logObjects(">smrtcli found " + toUpload.size() +  " upload records; uploading "+STOP, (byte) 2);
                    for (int i = 0; i < STOP; i++) {
                        uploadTask.upload(toUpload.get(i));
                    }
                }

                // The request must be closed before hasUploadedData is read, since the uploader
                // only knows the result once its request is finished.
                uploadTask.closeRequest();
                success = uploadTask.hasUploadedData();

                Logger2.logObjects(">smrtcli upload result ", success);
            } catch (Throwable t) {
                Logger2.logObjects(">smrtcli - upload meas threw ", t);
            } finally {
                uploadTask = null;
                // Exactly one event is posted per attempt: the failure id unless success is true,
                // otherwise an ok id split by whether Wi-Fi is connected.
                String eventId = "app_act_data_upload_nok";
                if (success) {
                    eventId = DeviceMonitorService.isWifiConnected() ? "app_act_data_upload_ok_wifi" : "app_act_data_upload_ok_cell";
                }

                Logger2.logObjects(">smrtcli posting event ", eventId);
                Analytics2.trackName(eventId);
            }

            return success;
        } else {
            Logger2.logObjects(">smrtcli - upload already in progress ");
            return false;
        }

    }


    /**
     * @param licenseKey - the key used as request parameter
     * @return the smid passed by the server
     * @throws IOException if the server returned an error
     */
    public static String generateSmid(String licenseKey) throws IOException {

        // Returns null without a request while rate limited, so callers must treat null as a
        // skipped call, separate from the IOException thrown for an HTTP error.
        if (isRateLimited()) {
            Logger2.logAt("execution", "smid gen req aborted - too many requests", (byte) 3);
            return null;
        }

        String resp = null;

        String reqUrl = ApiUrls.smidsUrl(licenseKey);

        // The request ID is sent as the user agent and the license key as a header, alongside the
        // default token inherited from ApiBase.
        HttpRequest req = HttpRequest.post(reqUrl)
                .contentType("application/json; charset=UTF-8")
                .connectTimeout(2000)
                .userAgent(SupervisorAgent.getRequestId())
                .header("license", LicenseManager.getLicenseKey())
                .authorization(defaultToken)
                .acceptCharset("UTF-8");

        // Only whether a token exists is logged; the token itself is masked.
        Logger2.logObjects(">smrtcli smid auth token:", defaultToken == null ? null : "***");

        // body json representation
        String str = SamplingAgent.buildRequestBody();
        req.send((CharSequence) str);

        int status = req.code();

        // Every response code becomes its own analytics event; a 503, for example, is tracked as
        // "smidResp_503" before the result is examined.
        String statusMsg = "smidResp_" + status;
        Logger2.logObjects(">smrtcli  ", statusMsg);
        Analytics2.track(new Event(statusMsg));

        if (status == 200) {
            resp = req.body();
            Logger2.logDefault("smidgenerr", "smidgen response " + (resp == null ? null : "***"));
        }
        else if (status == 429) {
            // A 429 records the throttling so later rate-checked calls abort early; this call
            // still falls through to the failure path below and throws.
            handleRateLimit();
        }

        // Any non-200 code posts a failure event with the code and message and then throws, so the
        // caller never gets a body from a failed response.
        if (status != 200) {
            String extraMsg = status + " status " + req.message();
            Event ev = new Event("app_act_smid_gen_nok", new Pair<String,Object>("error: HTTP ", extraMsg));
            Analytics2.track(ev);
            throw new IOException("http request failed with code " + extraMsg);
        }

        return resp;
    }

    @Nullable
    public static String generateSmidV4(String licenseKey) throws IOException {
        Logger2.logDebug(" smid v4 gen req " + licenseKey);

        if (isRateLimited()) {
            Logger2.logAt("execution", "smid v4 gen req aborted - too many requests", (byte) 3);
            return null;
        }

        String resp = null;

        String reqUrl = ApiUrls.smidsV4Url(licenseKey);
        // Prerequisite data supplies the stored first IMEI and the CPU model; when no IMEI was
        // stored, the value from SupervisorAgent.getImei(1) is used instead.
        PrerequisiteDataRecord record = SupervisorAgent.getPrerequisiteData();
        String imei = record.getImei();
        if (imei == null) {
            imei = SupervisorAgent.getImei(1);
        }
        String imei2 = SupervisorAgent.getImei(1);
        Logger2.logDebug(" imei 1 " + imei + " imei2 " + imei2);
        String identifier = IdentityProvider.getIdentifier();

        HttpRequest req = HttpRequest.post(reqUrl)
                .contentType("application/json; charset=UTF-8")
                .header("license", LicenseManager.getLicenseKey())
                .authorization(defaultToken)
                .connectTimeout(2000)
                .acceptCharset("UTF-8");

        Logger2.logObjects(">smid auth:", defaultToken == null ? null : "***");

        // Device fields are collected into a BaseRequestBody, and the time offset is sent as a
        // decimal string.
        BaseRequestBody body = new BaseRequestBody();
        body.setBrand(Build.BRAND);
        body.setDeviceName(Build.MODEL);
        body.setImei(imei);
        body.setImei2(imei2);
        body.setCpuModel(record.getCpuModel());
        body.setTimeZone(TimeKeeper.getTimeZone());
        body.setTimeOffset(Long.toString(TimeKeeper.getTimeOffset()));
        body.setIdentifier(identifier);

        // The body is turned into a JSON object so the model detail can be attached as a nested
        // "modelDetail" element before sending.
        com.google.gson.JsonObject json = JsonMapper.toJsonString(body).getAsJsonObject();
        ModelDetail modelDetail = Launcher.deviceModel;
        // Without a known device model nothing is sent and null is returned, the same value as the
        // rate-limited case.
        if (modelDetail == null) {
            Logger2.logAt("smidgenerr", "smid gen v4 req aborted - no model detail", (byte) 4);
            return null;
        }
        json.add("modelDetail", JsonMapper.toJsonString(modelDetail));
        req.send((CharSequence) json.toString());

        int status = req.code();

        if (status == 200) {
            resp = req.body();
            Logger2.logDebug("smid v4 token " + (resp == null ? null : "***"));
        }
        else if (status == 429) {
            handleRateLimit();
        }

        // Unlike generateSmid, no analytics event is posted here; a non-200 code goes straight to
        // an IOException carrying the status and message.
        if (status != 200) {
            throw new IOException("http requet failed with code " + status + " status" + req.message());
        }

        Logger2.logDebug(" smid v4 gen req " + licenseKey);
        return resp;
    }

    /**
     * Looks up the device's ISP by SMID and license key; returns the raw body on 200 and null on
     * any other code, on rate limiting or on an exception.
     */
    public static String fetchIsp() {
        String isp = null;

        if (isRateLimited()) {
            Logger2.logObjects("ISP req aborted - too many requests ", (byte) 3);
            return null;
        }

        try {
            String secret = SupervisorAgent.getAuthToken();
            // Falls back to the default token when SupervisorAgent has no auth token yet, so the
            // lookup can run before the device is registered.
            String auth = secret == null ? defaultToken : secret;
            HttpRequest req = HttpRequest.get(ApiUrls.ispUrl(SupervisorAgent.getSmId(), LicenseManager.getLicenseKey()))
                    .contentType("text/html; charset UTF-8")
                    .authorization(auth)
                    .readTimeout(20000);

            int status = req.code();
            String body = req.body();

            String prefix;
            if (status == 200) {
                prefix = "ISP ";
                isp = body;
            }
            else {
                if (status == 429) {
                    handleRateLimit();
                }
                prefix = "err " + status + " ";
            }

            // The body is logged for both outcomes; on failure the prefix carries the status, for
            // example "err 500 ".
            Logger2.logObjects(prefix, body);
        } catch (Exception e) {
            TraceLogger.traceException("ISP detection error", e);
        }

        return isp;
    }

    /**
     * Returns a Pair that is never null: first holds the "asn" value and second the "ispName"
     * value, and both stay at their Pair defaults when the call is skipped, fails or is not 200.
     */
    public static Pair<String, String> fetchIspDetails() {
        Pair<String, String> details = new Pair<>();

        if (isRateLimited()) {
            Logger2.logObjects("ISP req aborted - too many requests", (byte) 3);
            return details;
        }

        try {
            String secret = SupervisorAgent.getAuthToken();
            String auth = secret == null ? defaultToken : secret;
            HttpRequest req = HttpRequest.get(ApiUrls.ispDetailsUrl())
                    .contentType("text/html; charset UTF-8")
                    .authorization(auth)
                    .readTimeout(20000);

            int status = req.code();
            String body = req.body();

            if (status == 200) {
                // Parsing assumes a JSON object with both keys; if the body is not an object or a
                // key is absent, the exception is caught below and the pair may hold only the
                // fields set before the failure.
                com.google.gson.JsonObject json = JsonMapper.getTree().parse(body).getAsJsonObject();
                details.first = json.get("asn").getAsString();
                details.second = json.get("ispName").getAsString();
            }
            else if (status == 429) {
                handleRateLimit();
            }

            Logger2.logObjects(">ispdetails ", body);
        } catch (Exception e) {
            TraceLogger.traceException("ISP detection error", e);
        }

        return details;
    }

    /**
     * Reports the user's acceptance of a terms version; the version and hash go into the URL, no
     * body is sent, and true is returned only for HTTP 200.
     */
    public static boolean acceptTerms(String agrVersion, String hashRep) {

        boolean rspOK = false;

        if (isRateLimited()) {
            Logger2.logAt("execution", "t & c agreement req aborted - too many requests", (byte) 3);
            return rspOK;
        }

        try {
            String reqUrl = ApiUrls.agreementUrl(agrVersion, hashRep);
            Logger2.logDefault("execution", "user accepted T & C v " + agrVersion);
            // code() sends the POST and waits for the status; nothing else is read from the
            // response.
            int status = HttpRequest.post(reqUrl)
                    .userAgent(SupervisorAgent.getRequestId())
                    .connectTimeout(2000)
                    .authorization(defaultToken)
                    .code();

            if (status == 200) {
                rspOK = true;
            }
            else if (status == 429) {
                handleRateLimit();
            }

        } catch (Exception e) {
            TraceLogger.traceException("terms accepted request failed", e);
        }

        return rspOK;
    }


    /**
     * Retrieves the latest terms for this device's SMID as raw JSON; agrVersion is only used in
     * the log line, and null means skipped, failed or not 200.
     */
    public static String fetchTerms(@NonNull String agrVersion) {
        String termsJson = null;

        if (isRateLimited()) {
            Logger2.logAt("execution", "t & c req aborted - too many requests", (byte) 3);
            return termsJson;
        }

        try {
            String reqUrl = ApiUrls.latestAgreementUrl(SupervisorAgent.getSmId());
            Logger2.logDefault("app_start", "retrieving T & C from server for " + agrVersion);

            // The true argument asks the HTTP library to URL-encode the request URL before it is
            // used.
            HttpRequest req = HttpRequest.get(reqUrl, true)
                    .connectTimeout(2000)
                    .userAgent(SupervisorAgent.getRequestId())
                    .header("license", LicenseManager.getLicenseKey())
                    .authorization(defaultToken);

            int status = req.code();

            if (status == 200) {
                termsJson = req.body();
            }
            else if (status == 429) {
                handleRateLimit();
            }

        } catch (Exception e) {
            TraceLogger.traceException("terms request failed", e);
        }

        return termsJson;
    }


    /**
     * Upload apps data in bulk (all of it)
     *
     * @param fallback - authorization to use
     * @return true on upload success, else false
     */
    public static boolean uploadApps(String fallback) {
        boolean success = false;
        boolean completed;
        int attempts = 0;

        do {
            // A pass is assumed complete unless the query below is cut short by a full batch.
            completed = true;
            AppSnapshotBatch batch = new AppSnapshotBatch(1048576);

            try {
                // a full batch interrupts the query; the rest goes with the next attempt
                LocalStorage.getQueryBuilder(AppsSnapshotRecord.class)
                        .build()
                        .forEach(batch);
            } catch (NtpRuntimeException ex) {
                completed = false;
            }

            // An empty batch ends the method at once with false, without sending a request.
            if (batch.getIds().isEmpty()) {
                return false; // nothing to upload
            }

            String reqUrl = ApiUrls.appsUrl();

            Logger2.logObjects(">smrtcli apps -> " + reqUrl);

            HttpRequest req = HttpRequest.post(reqUrl)
                    .contentType("text/html; charset UTF-8")
                    .authorization(fallback)
                    .readTimeout(280000);

            try {
                // build() must run before getJson(), which sends the assembled batch content.
                batch.build();

                req.send(batch.getJson());

                if (req.ok()) {
                    Logger2.logObjects(">smrtclisuccess");

                    // Only the IDs in this batch are removed, so records not yet sent, or rejected
                    // by the server, stay stored and are read again by the next pass or call.
                    LocalStorage.getBox(AppsSnapshotRecord.class).remove(Converters.toLongArray(batch.getIds()));

                    success = true;
                }
                else {
                    Logger2.logObjects(">smrtcli err " + req.code() + " " + req.body());
                }

            } catch (Exception ex) {
                TraceLogger.traceException("upload apps failed: ", ex);

            } finally {
                // The connection is released here only after the final pass; while more passes are
                // due, it is left open.
                if (completed) {
                    req.disconnect();
                }
            }

            attempts++;

        } while (!completed && attempts < 4);

        return success;
    }


    /**
     * Polls the server for a report's status and hands the status and body to ReportManager, which
     * decides what to do next; any exception clears the pending report.
     */
    public static void checkReportStatus(String reportId) {
        try {
            String authHeader = SupervisorAgent.getAuthToken();

            String dev = SupervisorAgent.getSmId();
            Logger2.logObjects(new Object[]{">smrtcli checking status for report " + reportId + " / " + dev});
            String reqUrl = ApiUrls.reportUploadUrl(reportId);

            HttpRequest req = HttpRequest.get(reqUrl)
                    .connectTimeout(2000)
                    .userAgent(SupervisorAgent.getRequestId())
                    .authorization(authHeader);

            int status = req.code();

            String json = null;
            if (status == 200) {
                Logger2.logObjects(new Object[]{">smrtcli report status req finished"});
                // The body is passed on only for 200 with content; other codes and empty bodies
                // reach ReportManager as a null JSON string.
                if (!req.isBodyEmpty()) json = req.body();
            } else {
                Logger2.logObjects(new Object[]{">smrtcli report status req failed - HTTP " + status + " / " + Arrays.asList(new Map[]{req.headers()})});
            }

            ReportManager.onStatusResponse(status, json);

        } catch (Exception ex) {
            ReportManager.clearStaleReport(ex.toString());
        }
    }

    /**
     * Downloads a finished report and passes the status and the response buffer to ReportManager
     * for every status, leaving the code check to it; an exception clears the pending report.
     */
    public static void downloadReport(String reportId) {
        try {
            String authHeader = SupervisorAgent.getAuthToken();

            String dev = SupervisorAgent.getSmId();
            Logger2.logObjects(new Object[]{">smrtcli downloading report " + reportId + " / " + dev});
            String reqUrl = ApiUrls.reportDownloadUrl(reportId);

            HttpRequest req = HttpRequest
                    .get(reqUrl)
                    .connectTimeout(2000)
                    .readTimeout(50000)
                    .authorization(authHeader)
                    .userAgent(SupervisorAgent.getRequestId());

            int status = req.code();

            if (status==200) {
                // contentLength() >> 10 converts bytes to whole kilobytes; 5,120 bytes logs as 5.
                Logger2.logObjects(new Object[]{">smrtcli report download req - success, file size=" + (req.contentLength() >> 10) });
            }
            else {
                Logger2.logObjects(new Object[]{">smrtcli report download req - error " + status });
            }

            ReportManager.onDownloadResponse(status, req.buffer());

        } catch (Exception ex) {
            ReportManager.clearStaleReport(ex.toString());
        }

    }

    /**
     * Streams one JSON object to the reports endpoint: the first stored upload record's request
     * fields, a "metrics" array written by ReportWriter from the sampling runs, and a "secretMap"
     * collected while writing; a 200 response goes to ReportManager, anything else clears the
     * pending report.
     */
    public static void uploadReportData(long lastReportTime) {
        try {
            String secret = SupervisorAgent.getAuthToken();

            Logger2.logObjects(new Object[]{">smrtcli uploading report data since " + TimeFormatter.formatTimestamp(lastReportTime)});
            String reqUrl = ApiUrls.reportsUrl();
            HttpRequest req = HttpRequest.post(reqUrl)
                    .userAgent(SupervisorAgent.getRequestId())
                    .authorization(secret)
                    .contentType("application/json; charset=UTF-8");
            // Hands the request to the shared gzip wrapper so that the writer obtained next writes
            // through the compressor.
            gzipCompressor.wrapOutput(req);

            OutputStreamWriter wr = req.writer();

            String metricKey;
            {
                // Ordering by id and taking the first result selects the stored upload record with
                // the lowest id as the source of the device fields.
                QueryBuilder<UploadRecord> builder = LocalStorage.getQueryBuilder(UploadRecord.class);
                builder.order(UploadRecord_.id);
                UploadRecord lastRecord = builder.build().findFirst();

                if (lastRecord!=null) {
                    String jmetrics = JsonMapper.toJson(new BaseRequestBody(lastRecord));
                    // The closing brace is cut off so more keys can be appended to the same
                    // object; {"a":1} becomes {"a":1 and, after the comma, continues with the
                    // metrics key.
                    jmetrics = jmetrics.substring(0, jmetrics.length()-1);
                    wr.write(jmetrics);
                    wr.write(",");
                    metricKey = BaseRequestBody.jsonKey("metrics");
                }
                else {
                    // At least one upload record is required; this exception is caught at the end
                    // of the method and clears the pending report.
                    throw new IllegalStateException("Missing upload record, can't request report!");
                }
            }
            wr.write(metricKey); // "metrics":[
            wr.write("[");
            // ReportWriter receives the writer and lastReportTime and writes the array elements
            // while it runs over the SamplingRunRecord box.
            ReportWriter visitor = new ReportWriter(wr, lastReportTime);
            LocalStorage.runInBox(SamplingRunRecord.class, visitor);
            wr.write("],");

            Logger2.logObjects(new Object[]{">smrtcli req report data - write keys"});
            String secretMapKey = BaseRequestBody.jsonKey("secretMap");
            wr.write(secretMapKey);
            // The key store filled by the visitor while it wrote metrics is written as the value
            // of "secretMap", and the brace after it closes the object opened by the upload
            // record's JSON.
            wr.write(visitor.keyStore.toString());
            wr.write("}");
            // Flushing pushes the buffered JSON into the compressed stream before code() completes
            // the request and reads the status.
            wr.flush();

            int status = req.code();

            String json = null;
            if (status == 200) {
                Logger2.logObjects(new Object[]{">smrtcli report data req - success"});
                if (!req.isBodyEmpty()) json = req.body();
            } else {
                Logger2.logObjects(new Object[]{">smrtcli error during report data req " + status + " msg " + req.body()});
            }

            if (status == 200) {
                ReportManager.onUploadResponse(status, json);
            } else {
                // On failure json is always null here, so the message carries only the status
                // code.
                ReportManager.clearStaleReport("HTTP response code " + status + " " +  json);
            }

        } catch (Exception ex) {
            ReportManager.clearStaleReport(ex.toString());
        }
    }


    /**
     * Asks the server for service providers matching a phone number and SIM slot or subscription;
     * mcc and mnc are accepted but not used in the request.
     */
    @Nullable
    public static String fetchServiceProviders(@NonNull String phoneNumber, int simSlot, int subscriptionId,
                                               @Nullable String mcc, @Nullable String mnc)
    {
        String result = null;

        if (isRateLimited()) {
            Logger2.logAt("execution", "service providers retrieval aborted - too many requests", (byte) 3);
            return result;
        }

        try {
            String secret = SupervisorAgent.getAuthToken();
            // A missing or empty auth token skips the request and returns null, because this
            // endpoint is called only with the device's own token.
            if (secret != null && !secret.isEmpty()) {
                // The phone number is URL-encoded as UTF-8 since it becomes part of the URL built
                // by ApiUrls.
                String reqUrl = ApiUrls.partnersUrl(URLEncoder.encode(phoneNumber, "UTF-8"),
                        simSlot, subscriptionId);
                HttpRequest req = HttpRequest.get(reqUrl)
                        .connectTimeout(2000)
                        .readTimeout(20000)
                        .authorization(secret)
                        .userAgent(SupervisorAgent.getRequestId());

                int status = req.code();

                if (status == 200) {
                    result = req.body();
                }
                else {
                    if (status == 429) {
                        handleRateLimit();
                    }
                    Logger2.logObjects(new Object[]{">smrtcliretrieving providers failed with " + status + " / " + req.message()});
                }
            }
            else {
                Logger2.logAt("net_request", "service providers retrieval aborted - missing auth", (byte) 2);
            }
        } catch (Exception e) {
            Logger2.logThrowable(e, "net_request", (byte) 1);
        }

        return result;
    }


    /**
     * Fetches subscription providers for this app's package name and the given mcc and mnc; there
     * is no rate-limit pre-check, and any Throwable, including one from a missing context, yields
     * null.
     */
    public static @Nullable String fetchProvidersForPackage(String mcc, String mnc) {
        String result = null;
        try {
            String packName = Session.getContext().getPackageName();
            Logger2.logObjects(new Object[]{">smrtcli packName:", packName});

            String url = ApiUrls.googleSubscriptionUrl(packName, mcc, mnc);
            String secret = SupervisorAgent.getAuthToken();
            HttpRequest req = HttpRequest.get(url)
                    .contentType("application/json")
                    .connectTimeout(2000)
                    .readTimeout(20000)
                    .authorization(secret)
                    .userAgent(SupervisorAgent.getRequestId());

            int status = req.code();

            if (status==200) {
                result = req.body();
            }
            else {
                if (status == 429) {
                    handleRateLimit();
                }
                Logger2.logObjects(">smrtcli retrieving providers failed with ", status, " / ", req.message());
            }

        } catch (Throwable t) {
            Logger2.logObjects(">smrtcli GET goosub failed: ", t);
        }

        return result;
    }


    /**
     * Registers a push token with the backend as the "FcmToken" header; returns false without a
     * request when there is no auth token, and true only for HTTP 200.
     */
    public static boolean sendFirebaseToken(String token) {
        boolean result = false;

        String secret = SupervisorAgent.getAuthToken();
        if (secret==null) return result;

        try {
            String reqUrl = ApiUrls.fcmTokensUrl();
            HttpRequest req = HttpRequest.post(reqUrl)
                    .connectTimeout(2000)
                    .authorization(secret)
                    .header("FcmToken", token);

            int status = req.code();

            if (status == 200) {
                result = true;
            } else {
                if (status == 429) {
                    handleRateLimit();
                }
                Logger2.logDebug("failed sending firebase iid ");
            }
            Logger2.logDebug("firebase iid req " + status + " / " + req.message() + " : " + req.body());
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return result;
    }


    /**
     * Posts app usage JSON as is; returns false when the auth token is null or empty, when the
     * call throws, or for any status other than 200.
     */
    public static boolean uploadUsage(String json) {
        boolean result = false;

        try {
            String secret = SupervisorAgent.getAuthToken();
            if (secret==null || secret.isEmpty()) return result;

            String reqUrl = ApiUrls.appUsageStatsUrl();
            HttpRequest req = HttpRequest.post(reqUrl)
                    .connectTimeout(2000)
                    .authorization(secret)
                    .contentType("application/json")
                    .userAgent(SupervisorAgent.getRequestId())
                    .send((CharSequence) json);

            int status = req.code();
            Logger2.logObjects(new Object[]{">smrtcliusage upload result" + status + " " + req.message()});

            result = status == 200;

        } catch (Throwable t) {
            t.printStackTrace();
        }

        return result;
    }


    /**
     * Posts a device evaluation result JSON with the device's auth token; true only for HTTP 200,
     * and false without a request when no token is available.
     */
    public static boolean postEvalResult(String json) {
        boolean result = false;
        try {
            String url = ApiUrls.deviceTestsUrl();
            String secret = SupervisorAgent.getAuthToken();
            if (secret == null || secret.isEmpty()) {
                Logger2.trace("abort sending eval result due to missing auth header");
                return result;
            }

            HttpRequest req = HttpRequest.post(url)
                    .connectTimeout(2000)
                    .readTimeout(20000)
                    .authorization(secret)
                    .contentType("application/json")
                    .userAgent(SupervisorAgent.getRequestId())
                    .send((CharSequence) json);

            int status = req.code();
            result = status == 200;

            Logger2.logObjects(">smrtcli device eval result response " + status + " | " + req.message() +
                    " body " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Post device specs.
     */
    public static @Nullable Pair<Integer, String> postDeviceSpecs(com.google.gson.JsonObject specs) {
        Logger2.logObjects(new Object[]{">smcli posting dev specs"});
        if (authHeader == null || authHeader.isEmpty()) {
            Logger2.trace("abort sending eval result due to missing auth header");
            return null;
        }

        String result = null;
        // Stays -1 when the request throws before a status is read, so a connection failure
        // returns (-1, null) while a rejected request returns (code, null).
        int status = -1;

        try {
            String url = ApiUrls.baseUrl() + "/v1/devices-specs";
            HttpRequest req = HttpRequest.post(url)
                    .connectTimeout(2000)
                    .readTimeout(20000)
                    .authorization(authHeader)
                    .contentType("application/json")
                    .userAgent(SupervisorAgent.getRequestId())
                    .send((CharSequence) specs.toString());

            status = req.code();

            if (status == 200) {
                result = req.body();
                Logger2.logObjects(">smcli succesfully sent dev specs ");
            }
            else {
                Logger2.logObjects(">smcli failed sending dev specs");
            }
        } catch (Throwable e) {
            Logger2.logObjects(">smcli send dev specs threw ", e);
        }

        return new Pair<>(status, result);
    }


    /**
     * Compare specs.
     */
    public static @Nullable com.google.gson.JsonElement compareDeviceSpecs(@Nullable String license, com.google.gson.JsonObject result) {
        if (authHeader == null || authHeader.isEmpty()) {
            Logger2.trace("abort sending eval result due to missing auth header");
            return null;
        }

        try {
            StringBuilder url = new StringBuilder(ApiUrls.baseUrl() + "/v1/fake-detections");
            if (license != null) {
                // The single-argument URLEncoder.encode uses the platform default charset rather
                // than an explicit one.
                url.append("?modelId=").append(URLEncoder.encode(license));
            }
            HttpRequest req = HttpRequest.post(url.toString())
                    .connectTimeout(2000)
                    .readTimeout(20000)
                    .authorization(authHeader)
                    .contentType("application/json")
                    .userAgent(SupervisorAgent.getRequestId())
                    .send((CharSequence) result.toString());

            int status = req.code();

            com.google.gson.JsonElement res = null;
            String rawRes = req.body();

            if (status == 200) {
                // Parsing goes through callOrDefaultLogged with null as the fallback, so a 200
                // with malformed JSON also returns null.
                res = (com.google.gson.JsonElement) ObjectUtils.callOrDefaultLogged(() -> JsonMapper.getTree().parse(rawRes), (Object) null);
                Logger2.logObjects(">smcli dev spec compare returned", res);
            }
            else {
                Logger2.logObjects(">smcli dev spec compare failed ", status, " | ", rawRes);
                // A non-200 response is also shown to the user through an overlay action carrying
                // the status and raw body.
                ActivityLauncher.broadcastAction(new OverlayAction("Error ", "Backend response code " + status + " " + rawRes));
            }

            return res;
        } catch (Throwable e) {
            Logger2.logObjects(">smcli dev spec compare threw ", e);
        }

        return null;
    }


    /**
     * Searches the smcli backend for device models.
     *
     * @param licenseKey the search query
     * @return the backend response (directly parsed as json)
     */
    public static @Nullable com.google.gson.JsonElement searchDevices(String licenseKey) {
        if (authHeader == null || authHeader.isEmpty()) {
            Logger2.trace("abort sending eval result due to missing auth header");
            return null;
        }

        com.google.gson.JsonElement res = null;

        try {
            StringBuilder url = new StringBuilder(ApiUrls.baseUrl() + "/v1/models/search");
            if (licenseKey != null) {
                url.append("?query=").append(URLEncoder.encode(licenseKey));
            }

            HttpRequest req = HttpRequest.get(url.toString())
                    .connectTimeout(2000)
                    .readTimeout(20000)
                    .authorization(authHeader)
                    .contentType("text/plain")
                    .userAgent(SupervisorAgent.getRequestId());

            int status = req.code();
            String rawRes = req.body();

            if (status == 200) {
                // A body that does not parse yields null from the same fallback used in
                // compareDeviceSpecs, so null covers HTTP errors, parse errors and exceptions
                // alike.
                res = (com.google.gson.JsonElement) ObjectUtils.callOrDefaultLogged(() -> JsonMapper.getTree().parse(rawRes), (Object) null);
                Logger2.logObjects(">smcli dev search (", licenseKey, ") returned", res);
            } else {
                Logger2.logObjects(">smcli dev search failed with code " + status + " | " + rawRes);
            }

        } catch (Throwable t) {
            Logger2.logObjects(">smcli dev search threw ", t);
        }

        return res;
    }


    /**
     * Fetches the phone status list with the inherited authHeader and default user agent; returns
     * the body for 200 and null for any other code, exception or missing header.
     */
    public static @Nullable String fetchPhoneStatus() {
        if (authHeader == null || authHeader.isEmpty()) {
            return null;
        }

        String result = null;

        try {
            String url = ApiUrls.baseUrl() + "/v1/phone-statuses";
            HttpRequest req = HttpRequest.get(url)
                    .connectTimeout(2000)
                    .readTimeout(20000)
                    .authorization(authHeader)
                    .userAgent(defaultUserAgent);

            int status = req.code();
            if (status == 200) {
                result = req.body().toString();
            }

        } catch (Throwable t) {
            Logger2.logObjects(">smcli get phone status threw ", t);
        }

        return result;
    }


    /**
     * Downloads the config identified by the request, using its own auth token and the given
     * connect timeout; returns an empty string, not null, when rate limited, failed or not 200.
     */
    public static String downloadConfig(ConfigRequest request, int timeout) {

        if (isRateLimited()) {
            Logger2.logAt("execution", "config req aborted - too many requests", (byte) 3);
            return "";
        }

        String config = "";
        try {
            // As in fetchTerms, the true flag has the library URL-encode the config URL.
            HttpRequest req = HttpRequest.get(ApiUrls.configUrl(request.getConfigId()), true)
                    .connectTimeout(timeout)
                    .header("license", LicenseManager.getLicenseKey())
                    .authorization(request.getAuthToken());

            int status = req.code();

            if (status == 200) {
                config = req.body();
            }
            else if (status == 429) {
                handleRateLimit();
            }

            // The log line runs for every status, including 429 and other failures, so each
            // attempt leaves a trace under configuration_update.
            Logger2.logAt("configuration_update", req.code() + " status " + req.message() + "; content length= " + req.contentLength(), (byte) 2);
        } catch (Exception ex) {
            TraceLogger.traceException("config download failed: ", ex);
        }

        return config;
    }


    /**
     * Lombok's SneakyThrows lets checked exceptions from the request setup escape without a throws
     * clause; those raised inside the upload loop are caught and logged instead.
     */
    @SneakyThrows
    public static boolean uploadLogs() {
        boolean result = false;

        String secret = SupervisorAgent.getAuthToken();
        Logger2.logObjects(new Object[]{"using token " + (secret == null ? null : "***")});
        if (secret == null) {
            return false;
        }

        // Targets are reset before listing, so the files found below are a set that no logger
        // keeps writing to during the upload.
        LogFiles.resetTargets();
        List<File> log = LogFiles.listLogFiles();
        Logger2.logObjects(">smrtcli log files to upload ", log.size());

        if (log.isEmpty()) return result;

        // Records which files were actually streamed, so only those are deleted after a 200
        // response.
        List<File> uploaded = new Vector<>();

        boolean multi = false;
        String reqUrl = ApiUrls.deviceLogsUrl();
        // All log files go in one compressed POST body, and the Content-Encoding header tells the
        // server the body is gzip.
        HttpRequest req = HttpRequest.post(reqUrl)
                .contentType("text/html; charset UTF-8")
                .header("Content-Encoding", "gzip")
                .header("license", LicenseManager.getLicenseKey())
                .authorization(secret)
                .readTimeout(280000);
        gzipCompressor.wrapOutput(req);

        long totalKb = 0;
        try {
            for (File f : log) {
                try (FileInputStream str = new FileInputStream(f)) {

                    // The first file opens the request body and later files are appended to it.
                    // From then on multi stays true. If the first file
                    // throws, multi stays false and the next file is treated as the first.
                    if (multi) {
                        req.send(str);
                    }
                    else {
                        req.send(str);
                        multi = !multi;
                    }

                    // A file is counted only when its send finished without throwing, since an
                    // exception skips straight to the catch.
                    if (multi) {
                        uploaded.add(f);
                        totalKb += f.length();
                    }

                } catch (Exception fex) {
                    Logger2.logObjects(">smrtcli log file ", f.getName(), " upload failed: ", fex);
                    TraceLogger.traceException("upload logs failed: ", fex);
                }
            }

            // The summed byte count becomes whole kilobytes: files of 1,024, 2,048 and 512 bytes
            // total 3,584 bytes, logged as 3 kB.
            totalKb >>= 10;
            // Reading the code completes the single request; the files are deleted only after a
            // 200, so on any other status they stay for the next upload.
            int status = req.code();

            if (status == 200) {
                result = true;

                for (File removed : uploaded) {
                    removed.delete();
                }

                TraceLogger.trace("up" + totalKb + "logs");
            }

        } catch (Exception ex) {
            Logger2.logObjects(">smrtcli log upload failed: ", ex);
        } finally {
            // The connection is released whether the request succeeded, failed or threw.
            req.disconnect();
        }

        // The summary is logged whatever the outcome, with totalKb still 0 if the loop threw
        // before the conversion.
        Logger2.logAt("execution", String.format("uploaded %d kB of logs; continuing " +
                        "execution of v. %s rev. %s - pid %s ", totalKb,
                5, "f61f157379b826edc693acd86ad94078b3a72143", android.os.Process.myPid()),
                (byte) 2);

        return result;
    }

}
