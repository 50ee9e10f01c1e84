package selvolix.smartalytics.tool.core;

import android.app.Application;

import selvolix.smartalytics.actions.ModeChangeAction;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.time.LocalStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SupervisorAgentTest {

    @Test
    public void modeChangesAreAppliedAndKept() {
        Session.init(RuntimeEnvironment.getApplication());
        LocalStorage.open();

        SupervisorAgent.changeMode(new ModeChangeAction(16, true));
        SupervisorAgent.changeMode(new ModeChangeAction(256, true));
        SupervisorAgent.changeMode(new ModeChangeAction(16, false));

        assertEquals(256, SupervisorAgent.getOperationMode());
        assertEquals(256, LocalStorage.getState().getActiveModes());
    }

    /** A feature switched on replaces the default mode, and switched off again brings it back. */
    @Test
    public void theDefaultModeGivesWayToAFeatureAndComesBack() {
        Session.init(RuntimeEnvironment.getApplication());
        LocalStorage.open();
        for (int feature : new int[]{16, 32, 64, 128, 256}) {
            SupervisorAgent.changeMode(new ModeChangeAction(feature, false));
        }

        SupervisorAgent.changeMode(new ModeChangeAction(16, true));
        assertEquals(16, SupervisorAgent.getOperationMode());
        SupervisorAgent.changeMode(new ModeChangeAction(16, false));
        assertEquals(1, SupervisorAgent.getOperationMode());
    }
}
