package selvolix.smartalytics.evaluation.screen;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GhostTouchTestTest {

    /** Entering a ghost-touch delay reconfigures only the timeout; the display-derived grid stays. */
    @Test
    public void delayKeepsTheConfiguredGrid() {
        Session.init(RuntimeEnvironment.getApplication());
        GhostTouchTest test = new GhostTouchTest();
        test.configure(ObjectUtils.newHashMap("Rows_cfg", 18, "Cols_cfg", 9));
        test.configure(ObjectUtils.newHashMap("Timeout_cfg", 40000L));
        assertEquals(18, test.rows);
        assertEquals(9, test.cols);
        assertEquals(Long.valueOf(40000L), test.getTimeout());
    }
}
