package selvolix.smartalytics.benchmark;

import org.junit.Rule;
import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.junit.rules.TemporaryFolder;

import selvolix.smartalytics.battery.StorageMonitor;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.result.TestResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageSpeedEvalTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** J15: the storage read test writes and reads back a file and reports the read speed as its raw value. */
    @Test
    public void readCheckReportsReadSpeedAsRawValue() throws Exception {
        BufferSizeCheck check = new BufferSizeCheck();
        check.configure(ObjectUtils.newHashMap("StorageDirectory_cfg", folder.getRoot(), "MaxFileSize_cfg", 4 << 20));

        TestResult<String> result = check.call();

        assertEquals("1", result.getResultStatus());
        assertEquals(result.getDetails().get("ReadSpeed"), result.getDetails().get("RawValue"));
        assertTrue(Double.parseDouble(result.getDetails().get("WriteSpeed")) > 0);
        assertEquals(0, folder.getRoot().list().length);
    }

    /** J15: 256 MB free of 1024 MB is reported as free space, and the storage load is the used share. */
    @Test
    public void freeStorageAndStorageLoad() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 65536, 65536);

        assertEquals(256, StorageMonitor.getFreeInternalMb());
        TestResult<String> load = new StorageUsageCheck().call();
        assertEquals("75", load.getDetails().get("RawValue"));
        assertEquals("768", load.getDetails().get("UsedSpace"));
    }
}
