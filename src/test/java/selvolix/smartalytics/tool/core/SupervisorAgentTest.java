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
}
