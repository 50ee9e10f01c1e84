package selvolix.smartalytics.evaluation.screen;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import selvolix.smartalytics.app2.items.KeyValue;
import selvolix.smartalytics.app2.items.ViewSlot;
import selvolix.smartalytics.cards.EvalManager;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.evaluation.view.ActivityHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DisplayEvalTestTest {

    /** J14: the touch-grid test passes once every cell of its grid has been touched. */
    @Test
    public void touchingEveryCellPasses() {
        Session.init(RuntimeEnvironment.getApplication());
        EvalManager.setSequenceTimeout(null);
        Map<String, Object> shown = new HashMap<>();
        DisplayEvalTest test = new DisplayEvalTest();
        test.configure(ObjectUtils.newHashMap("Rows_cfg", 2, "Cols_cfg", 2));
        test.getPresenter().attach(RuntimeEnvironment.getApplication(), new ActivityHolder<KeyValue, Object>() {
            @Override
            public void accept(KeyValue data) {
                shown.put(data.getKey(), data.getValue());
            }
        });
        ((View.OnClickListener) shown.get("prsEnableStartBtn")).onClick(null);
        View grid = ((ViewSlot) shown.get("whtv")).getView();
        grid.layout(0, 0, 200, 200);

        for (int i = 0; i < 4; i++) {
            float x = 50 + 100 * (i % 2), y = 50 + 100 * (i / 2);
            assertFalse(test.hasResult());
            grid.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
        }

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", test.getResult().getResultStatus());
    }
}
