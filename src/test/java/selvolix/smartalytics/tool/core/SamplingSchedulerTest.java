package selvolix.smartalytics.tool.core;

import android.app.Application;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.time.LocalStorage;
import selvolix.smartalytics.tool.models.ParameterConfiguration;
import selvolix.smartalytics.tool.models.data.ConfigurationRecord;
import selvolix.smartalytics.tool.models.data.ParameterScheduleRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SamplingSchedulerTest {

    @Test
    public void schedulesOnlyTheConfigurationsOfTheMode() {
        Session.init(RuntimeEnvironment.getApplication());
        LocalStorage.open();
        LocalStorage.saveAll(Arrays.asList(config(30, 2), config(10, 1), config(20, 2)));

        List<ParameterScheduleRecord> schedules = SamplingScheduler.getParameterSchedules(2);

        assertEquals(2, schedules.size());
        assertEquals(20, schedules.get(0).getParameterId().intValue());
        assertEquals(30, schedules.get(1).getParameterId().intValue());
    }

    private static ConfigurationRecord config(int paramId, int modeId) {
        ParameterConfiguration pc = new ParameterConfiguration();
        pc.setParamFields(field(paramId));
        pc.setModeFields(field(modeId));
        pc.setPriorityFields(field(1));
        pc.setPeriod(5);
        return new ConfigurationRecord(1L, pc);
    }

    private static Map<String, Object> field(int id) {
        Map<String, Object> m = new HashMap<>();
        m.put(ParameterConfiguration.PARAM_ID_NAME, id);
        return m;
    }
}
