package selvolix.smartalytics.benchmark;

import android.content.Context;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import selvolix.smartalytics.app2.items.KeyValue;
import selvolix.smartalytics.evaluation.EvalPresenter;
import selvolix.smartalytics.evaluation.ManagedEvaluation;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.evaluation.view.ActivityHolder;
import selvolix.smartalytics.evaluation.view.EvalUiController;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

// the user presses the volume up and volume down buttons; the eval screen routes key-ups here
public class HardwareButtonEval extends ManagedEvaluation<String, HardwareButtonEval.ButtonPresenter> {

    public HardwareButtonEval() {
        super(10501);
        presenter = new ButtonPresenter(this);
    }

    @Override
    public boolean isApplicable(@NonNull Context context) {
        return true;
    }

    class ButtonPresenter extends EvalPresenter<HardwareButtonEval, Void> {

        protected final Set<Integer> pressedKeys = new HashSet<>();

        public ButtonPresenter(HardwareButtonEval evaluation) {
            super(evaluation);
        }

        @Override
        protected void runCheck() {
            evaluation.completeWithMap(statusCode, Collections.emptyMap());
        }

        @Override
        public void attach(Context context, ActivityHolder<KeyValue, ?> activityHolder) {
            super.attach(context, activityHolder);
            if (evaluation != null && !evaluation.hasResult()) {
                publishStatus();
                publish("prsTitle", context.getString(StringRes2.hardware_button_eval_title));
                publish("prsDescription", context.getString(StringRes2.hardware_button_eval_result_description));
                if (activityHolder instanceof EvalUiController) {
                    ((EvalUiController) activityHolder).setKeyEventListener(this::onKey);
                }
            }
        }

        /**
         * Passes once both volume buttons have been pressed.
         */
        synchronized void onKey(KeyEvent event) {
            int code = event.getKeyCode();
            if (statusCode == null && (code == KeyEvent.KEYCODE_VOLUME_UP || code == KeyEvent.KEYCODE_VOLUME_DOWN)) {
                pressedKeys.add(code);
                if (pressedKeys.size() == 2) {
                    statusCode = "1";
                    onStatus(statusCode);
                }
            }
        }

        @Override
        protected void reset() {
            if (resultSink instanceof EvalUiController) {
                ((EvalUiController) resultSink).setKeyEventListener(null);
            }
            super.reset();
        }
    }
}
