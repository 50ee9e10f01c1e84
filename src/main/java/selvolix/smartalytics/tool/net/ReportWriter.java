package selvolix.smartalytics.tool.net;

import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.time.LocalStorage;
import selvolix.smartalytics.tool.models.data.KeyRecord;
import selvolix.smartalytics.tool.models.data.KeyRecord_;
import selvolix.smartalytics.tool.models.data.SamplingRunRecord;
import selvolix.smartalytics.tool.models.data.SamplingRunRecord_;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import io.objectbox.Box;

/**
 * Writes the sampling runs taken since a time as comma-separated metric objects (the inside of
 * the report's "metrics" array) and collects the wrapped keys they need in {@link #keyStore}.
 */
public class ReportWriter implements LocalStorage.BoxCallback<Integer, SamplingRunRecord> {

    private final Writer writer;
    private final long sinceTime;
    /** secret id to wrapped key of every run written */
    public final JsonObject keyStore = new JsonObject();

    public ReportWriter(Writer writer, long sinceTime) {
        this.writer = writer;
        this.sinceTime = sinceTime;
    }

    /**
     * @return the number of runs written
     */
    @Override
    public Integer apply(Box<SamplingRunRecord> box) {
        List<SamplingRunRecord> runs = box.query().greaterOrEqual(SamplingRunRecord_.timestamp, sinceTime)
                .order(SamplingRunRecord_.timestamp).build().find();
        int written = 0;
        try {
            for (SamplingRunRecord run : runs) {
                String secretId = String.valueOf(run.getKeyId());
                if (!keyStore.has(secretId)) {
                    KeyRecord key = LocalStorage.runInBox(KeyRecord.class,
                            keys -> keys.query().equal(KeyRecord_.secretId, run.getKeyId()).build().findFirst());
                    if (key == null) {
                        continue;
                    }
                    keyStore.addProperty(secretId, key.getKey());
                }
                if (written > 0) {
                    writer.write(",");
                }
                writer.write(MeasurementUploader.toMetric(run).toString());
                written++;
            }
        } catch (IOException e) {
            Logger2.logError("report data not written ", e);
        }
        return written;
    }
}
