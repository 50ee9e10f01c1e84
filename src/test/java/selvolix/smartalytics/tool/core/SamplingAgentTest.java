package selvolix.smartalytics.tool.core;

import android.app.Application;

import selvolix.smartalytics.actions.SamplingAction;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.time.LocalStorage;
import selvolix.smartalytics.tool.models.data.MeasurementRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SamplingAgentTest {

    @Before
    public void openStores() {
        Session.init(RuntimeEnvironment.getApplication());
        LocalStorage.open();
        BackgroundCollectionTest.scheduleParameter(101);
        BackgroundCollectionTest.scheduleParameter(116);
    }

    @Test
    public void ignoringTheScheduleMeasuresOnlyTheNamedParameters() {
        SamplingAction action = new SamplingAction("kpi ref", "116");
        action.setExtraIgnoreSchedule(true);

        assertNotNull(SamplingAgent.sample(action));

        assertEquals(1, LocalStorage.countEntities(MeasurementRecord.class));
    }

    @Test
    public void parametersMeasuredWithinTheirPeriodAreNotSampledAgain() {
        assertNotNull(SamplingAgent.sample(new SamplingAction("SCHDL")));
        assertEquals(2, LocalStorage.countEntities(MeasurementRecord.class));

        assertNull(SamplingAgent.sample(new SamplingAction("SCHDL")));
    }
}
