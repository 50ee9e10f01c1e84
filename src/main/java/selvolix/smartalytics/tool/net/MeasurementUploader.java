package selvolix.smartalytics.tool.net;

import androidx.annotation.Nullable;

import selvolix.smartalytics.config.ApiUrls;
import selvolix.smartalytics.convert.JsonMapper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.core.net.ApiBase;
import selvolix.smartalytics.time.CryptoHelper;
import selvolix.smartalytics.time.LocalStorage;
import selvolix.smartalytics.tool.core.LicenseManager;
import selvolix.smartalytics.tool.core.SupervisorAgent;
import selvolix.smartalytics.tool.models.BaseRequestBody;
import selvolix.smartalytics.tool.models.data.SamplingRunRecord;
import selvolix.smartalytics.tool.models.data.SamplingRunRecord_;
import selvolix.smartalytics.tool.models.data.UploadRecord;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

/**
 * Sends the encrypted sampling runs of upload records to the collector's measurements endpoint,
 * one request per day of runs, each with the wrapped keys the runs were encrypted with.
 */
public class MeasurementUploader {

    /** at most this many runs go in one request */
    static final int MAX_BATCH_RUNS = 500;

    private final String authToken;
    private final long upToTime;
    private HttpRequest request;
    private boolean uploadedData;

    /**
     * @param upToTime only runs taken up to this UTC time are sent
     */
    public MeasurementUploader(String authToken, long upToTime) {
        this.authToken = authToken;
        this.upToTime = upToTime;
    }

    /**
     * Sends the record's runs that are not uploaded yet and marks them uploaded on success.
     */
    public void upload(UploadRecord record) {
        record.fillInMissingData();
        for (SampleBatch batch : sliceRecords(record, 0, TimeZone.getDefault())) {
            List<SamplingRunRecord> pending = new ArrayList<>();
            for (SamplingRunRecord run : batch.runs) {
                if (!run.isUploaded() && run.getTimestamp() <= upToTime) {
                    pending.add(run);
                }
            }
            if (!pending.isEmpty() && !send(record, pending)) {
                break;
            }
        }
    }

    boolean send(UploadRecord record, List<SamplingRunRecord> runs) {
        if (ApiBase.isRateLimited()) {
            return false;
        }
        JsonObject body = JsonMapper.toJsonString(new BaseRequestBody(record)).getAsJsonObject();
        JsonArray metrics = new JsonArray();
        for (SamplingRunRecord run : runs) {
            metrics.add(toMetric(run));
        }
        body.add("metrics", metrics);
        body.add("secretMap", record.getKeysJson(CryptoHelper.getKeyRecord()));

        closeRequest();
        request = HttpRequest.post(ApiUrls.measurementsUrl())
                .contentType("application/json; charset=UTF-8")
                .authorization(authToken)
                .userAgent(SupervisorAgent.getRequestId())
                .header("license", LicenseManager.getLicenseKey())
                .connectTimeout(2000)
                .readTimeout(280000);
        request.send(body.toString());
        int status = request.code();
        if (request.ok()) {
            for (SamplingRunRecord run : runs) {
                run.setUploaded(true);
            }
            LocalStorage.saveAll(runs);
            uploadedData = true;
            Logger2.logObjects(">smrtcli uploaded runs ", runs.size());
            return true;
        }
        if (status == 429) {
            ApiBase.handleRateLimit();
        }
        Logger2.logObjects(">smrtcli meas upload failed ", status, request.body());
        return false;
    }

    /** One run as sent: time, mode, id of the key and the encrypted content. */
    static JsonObject toMetric(SamplingRunRecord run) {
        JsonObject metric = new JsonObject();
        metric.addProperty("timestamp", run.getTimestamp());
        metric.addProperty("modeId", run.getModeId());
        metric.addProperty("secretId", run.getKeyId());
        metric.addProperty("value", run.getContent());
        return metric;
    }

    /**
     * Splits the runs (of the record, or all stored runs for null) taken from fromTime on into
     * batches of one calendar day in the zone, in id order.
     */
    public List<SampleBatch> sliceRecords(@Nullable UploadRecord record, long fromTime, TimeZone timeZone) {
        List<SamplingRunRecord> runs;
        if (record != null) {
            runs = new ArrayList<>(record.getSamplingRecords());
        } else {
            runs = LocalStorage.runInBox(SamplingRunRecord.class,
                    box -> box.query().order(SamplingRunRecord_.id).build().find());
        }
        List<SampleBatch> batches = new ArrayList<>();
        if (runs == null) {
            return batches;
        }
        Collections.sort(runs, Comparator.comparingLong(SamplingRunRecord::getId));

        Calendar calendar = Calendar.getInstance(timeZone);
        long previousId = 0;
        int batchDay = -1;
        SampleBatch batch = null;
        for (SamplingRunRecord run : runs) {
            if (run.getTimestamp() >= fromTime) {
                calendar.setTimeInMillis(run.getTimestamp());
                int day = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
                if (batch == null || day != batchDay || batch.runs.size() >= MAX_BATCH_RUNS) {
                    batch = new SampleBatch(previousId);
                    batches.add(batch);
                    batchDay = day;
                }
                batch.runs.add(run);
            }
            previousId = run.getId();
        }
        return batches;
    }

    public void closeRequest() {
        if (request != null) {
            request.disconnect();
            request = null;
        }
    }

    public boolean hasUploadedData() {
        return uploadedData;
    }
}
