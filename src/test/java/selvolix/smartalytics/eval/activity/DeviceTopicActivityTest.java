package selvolix.smartalytics.eval.activity;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selvolix.smartalytics.eval.model.topic.TopicsLot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class DeviceTopicActivityTest {

    /** J17: the usage topic page opens with its cards, and "test all" on it (no tests) runs without error. */
    @Test
    public void usageTopicOpensAndTestAllRuns() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceTopicActivity.class)
                .putExtra("topicIdExtra", TopicsLot.TOPIC_USAGE);
        DeviceTopicActivity page = Robolectric.buildActivity(DeviceTopicActivity.class, intent).setup().get();

        page.testAllButton.performClick();

        assertFalse(page.isFinishing());
        assertEquals(page.getString(selvolix.smartalytics.evaluation.StringRes2.topic_usage), page.getStatusText().getText().toString());
    }
}
