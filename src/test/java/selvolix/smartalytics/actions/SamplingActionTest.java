package selvolix.smartalytics.actions;

import android.app.Application;

import selvolix.smartalytics.action.Action;
import selvolix.smartalytics.core.IntentFactory;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.tool.core.SamplingAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SamplingActionTest {

    @Test
    public void reasonAndParametersSurviveTheIntent() {
        Session.init(RuntimeEnvironment.getApplication());
        ActionRegistry.getInstance().registerAll();

        SamplingAction read = Action.fromIntent(IntentFactory.createIntent(Session.getContext(),
                SamplingAgent.class, new SamplingAction("PKCH", "1200")));

        assertEquals("PKCH", read.getReasonCode());
        assertEquals(Arrays.asList("1200"), read.getExtraParameterIds());
    }
}
