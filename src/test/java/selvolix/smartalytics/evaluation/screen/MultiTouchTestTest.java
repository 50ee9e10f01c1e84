package selvolix.smartalytics.evaluation.screen;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import selvolix.smartalytics.app2.items.KeyValue;
import selvolix.smartalytics.cards.EvalManager;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.evaluation.view.ActivityHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiTouchTestTest {

    /** With the callers' sequence delay the pass view stays up for that delay before the test completes. */
    @Test
    public void passViewStaysForTheSequenceDelay() {
        Session.init(RuntimeEnvironment.getApplication());
        EvalManager.saveSequenceDuration(EvalManager.defaultDelay);
        Map<String, Object> shown = new HashMap<>();
        MultiTouchTest test = new MultiTouchTest();
        test.getPresenter().attach(RuntimeEnvironment.getApplication(), new ActivityHolder<KeyValue, Object>() {
            @Override
            public void accept(KeyValue data) {
                shown.put(data.getKey(), data.getValue());
            }
        });

        test.getPresenter().onPointersReached();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown.containsKey("status"));
        assertFalse(test.hasResult());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(EvalManager.defaultDelay));
        assertEquals("1", test.getResult().getResultStatus());
    }
}
