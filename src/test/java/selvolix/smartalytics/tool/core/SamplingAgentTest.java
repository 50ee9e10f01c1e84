package selvolix.smartalytics.tool.core;

import android.app.Application;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import selvolix.smartalytics.actions.SamplingAction;
import selvolix.smartalytics.battery.AudioMeasurement;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.time.LocalStorage;
import selvolix.smartalytics.tool.models.data.MeasurementRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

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

    /** J28: plain wired headphones, without a microphone, are sampled as wired headphones (401). */
    @Test
    public void wiredHeadphonesCountAsWired() {
        // the measurement keeps the audio manager of the application it was first made in
        AudioManager audio = ReflectionHelpers.getField(AudioMeasurement.getInstance(), "audioManager");
        shadowOf(audio).setOutputDevices(Collections.singletonList(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build()));
        AudioMeasurement.getInstance().refreshWiredState();
        SamplingAction action = new SamplingAction("kpi ref", "401");
        action.setExtraIgnoreSchedule(true);

        SamplingAgent.sample(action);

        assertEquals("YES", SamplingAgent.getMeasurement("401").getParameterValue());
    }
}
