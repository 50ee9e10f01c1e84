package selvolix.smartalytics.tool.net;

import android.app.Application;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.time.LocalStorage;
import selvolix.smartalytics.tool.models.data.SamplingRunRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeasurementUploaderTest {

    static final long DAY = 24 * 3600_000L;

    @Test
    public void runsAreSlicedByDayFromTheGivenTimeAfterThePreviousRun() {
        Session.init(RuntimeEnvironment.getApplication());
        LocalStorage.open();
        SamplingRunRecord first = run(10 * DAY + 1000);
        SamplingRunRecord second = run(10 * DAY + 2000);
        SamplingRunRecord third = run(11 * DAY + 1000);

        List<SampleBatch> batches = new MeasurementUploader(null, 0)
                .sliceRecords(null, second.getTimestamp(), TimeZone.getTimeZone("UTC"));

        assertEquals(2, batches.size());
        assertEquals(first.getId(), batches.get(0).previousId);
        assertEquals(1, batches.get(0).runs.size());
        assertEquals(second.getId(), batches.get(1).previousId);
        assertEquals(third.getId(), batches.get(1).runs.get(0).getId());
    }

    private static SamplingRunRecord run(long time) {
        SamplingRunRecord run = new SamplingRunRecord(time, 1, "x", 1L, 1L, 0L);
        LocalStorage.saveEntity(run);
        return run;
    }
}
