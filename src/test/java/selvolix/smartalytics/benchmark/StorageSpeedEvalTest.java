package selvolix.smartalytics.benchmark;

import org.junit.Rule;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.junit.rules.TemporaryFolder;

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
}
