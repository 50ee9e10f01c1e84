package selvolix.smartalytics.tool.net;

import selvolix.smartalytics.tool.models.data.SamplingRunRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Consecutive sampling runs of one day, sent in one measurements request.
 */
public class SampleBatch {

    /** id of the run just before this batch's first run, 0 when there is none */
    public long previousId;
    public final List<SamplingRunRecord> runs = new ArrayList<>();

    SampleBatch(long previousId) {
        this.previousId = previousId;
    }
}
