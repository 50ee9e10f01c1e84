/*
 * Runs a multi-touch check that needs no start button. Attaching the presenter publishes the title
 * and description, puts a MultiTouchView into the content area and starts the timer at once. When
 * the view reports that its minimum number of simultaneous pointers was reached, the presenter
 * reports status "1" on the main thread.
 */
package selvolix.smartalytics.evaluation.screen;

import android.content.Context;
import android.graphics.Point;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import selvolix.smartalytics.app2.items.ViewSlot;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.device.DisplayInfo;
import selvolix.smartalytics.evaluation.EvalPresenter;
import selvolix.smartalytics.evaluation.IdRes2;
import selvolix.smartalytics.evaluation.ManagedEvaluation;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.evaluation.view.ActivityHolder;
import selvolix.smartalytics.evaluation.ui.touch.MultiTouchView;
import selvolix.smartalytics.app2.items.KeyValue;
import selvolix.smartalytics.theme3.AppTheme;

import java.util.Collections;

public class MultiTouchTest extends ManagedEvaluation<String, MultiTouchTest.MultiTouchPresenter> {

    public MultiTouchTest() {
        super(10103);
        presenter = new MultiTouchPresenter(this);
    }

    @Override
    public boolean isApplicable(@NonNull Context context) {
        // Applicable on every device; no touchscreen feature check is made here.
        return true;
    }

    class MultiTouchPresenter extends EvalPresenter<MultiTouchTest, Void> {
        protected MultiTouchView multiTouchView;
        public MultiTouchPresenter(MultiTouchTest evaluation) {
            super(evaluation);
        }

        @Override
        protected void runCheck() {
            // Completes at once with "1" and no extra data.
            evaluation.completeWithMap("1", Collections.EMPTY_MAP);
        }

        public void onPointersReached() {
            if (evaluation != null) {
                // onStatus is always posted to the main thread, whatever thread the view calls
                // back on.
                ThreadHelper.runOnMainThread(() -> onStatus("1"));
            }
        }

        @Override
        public void attach(Context context, ActivityHolder<KeyValue, ?> activityHolder) {
            super.attach(context, activityHolder);
            publishStatus();
            publish("prsTitle", this.context.getString(StringRes2.multitouch_eval_title));
            publish("prsDescription", this.context.getString(StringRes2.multitouch_eval_instruction));
            multiTouchView = new MultiTouchView(this.context, null);
            multiTouchView.setBackgroundColor(AppTheme.getCardBkColor());
            multiTouchView.setMinPointersTouchedCallback(() -> onPointersReached());

            ViewGroup.LayoutParams lp;
            int height;
            try {
                Point size = new Point();
                DisplayInfo.getDefaultDisplay2().getSize(size);
                // The height is three fifths of the display height. The integer division happens
                // before Math.floor, e.g. 3 * 2340 / 5 = 1404 px.
                height = (int) Math.floor(3 * size.y / 5);
            } catch (Throwable th) {
                // If the display size cannot be read, a fixed height of 500 px is used instead.
                height = 500;
            }
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            resultSink.accept(new KeyValue<>("input", new ViewSlot<>(multiTouchView, lp, IdRes2.content_group)));
            // The timer starts as soon as the view is published, not on a button press.
            startTimer();
        }
    }
}
