/*
 * Runs an interactive check in which the device vibrates a random number of times and the user
 * enters how many pulses were felt. attach obtains the vibrator, builds an OptionPanel wired to
 * checkAnswer and enables a start button bound to startVibration. startVibration picks the count
 * and runs vibrateSequence on the thread pool. After the pulses, the panel view is pushed to the
 * screen on the main thread, the user's choice sets statusCode through checkAnswer, and runCheck
 * completes with that stored code.
 */
package selvolix.smartalytics.benchmark;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;

import selvolix.smartalytics.app2.items.KeyValue;
import selvolix.smartalytics.app2.items.ViewSlot;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.evaluation.EvalPresenter;
import selvolix.smartalytics.evaluation.IdRes2;
import selvolix.smartalytics.evaluation.ManagedEvaluation;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.evaluation.view.ActivityHolder;
import selvolix.smartalytics.charging.OptionPanel;

import java.util.Collections;

// the user counts the vibration pulses and enters their number
public class VibratorCheck extends ManagedEvaluation<String, VibratorCheck.VibrationTest> {

    public VibratorCheck() {
        super(10306);
        presenter = new VibrationTest(this);
    }

    @Override
    public boolean isApplicable(Context context) {
        Vibrator vibrator = (Vibrator) Session.getSystemService(Context.VIBRATOR_SERVICE);
        // The system service may be absent, so both a null vibrator and one without hardware make
        // the check not applicable.
        return vibrator != null && vibrator.hasVibrator();
    }

    class VibrationTest extends EvalPresenter<VibratorCheck, Integer> {

        protected Vibrator vibrator;
        protected OptionPanel viewHandler;
        protected int vibrationCount;

        public VibrationTest(VibratorCheck evaluation) {
            super(evaluation);
        }

        @Override
        // there is no real "execution": the status was set earlier
        protected void runCheck() {
            evaluation.completeWithMap(statusCode, Collections.emptyMap());
        }

        /**
         * Does nothing until a result sink is attached; the panel view is placed into the
         * content_group slot under the input key.
         */
        protected void refreshInput() {
            try {
                if (resultSink != null) {
                    KeyValue<ViewSlot> inputSlot = new KeyValue<>("input",
                            new ViewSlot<>((ViewGroup)viewHandler.getView(),
                                            null, IdRes2.content_group));

                    resultSink.accept(inputSlot);
                }
            } catch (Throwable exc) {
            }
        }

        synchronized void startVibration() {

            // The zero check inside this synchronized method lets only the first tap start a
            // sequence. The count is Math.random() * 6 floored to 0..5 plus one; for example, 0.73
            // * 6 = 4.38 floors to 4, giving 5 pulses.
            if (vibrationCount == 0) {

                // the amount of pulses to count
                vibrationCount  = (int) Math.floor(Math.random() * 6.0) + 1;

                KeyValue<View.OnClickListener> enablingStartBtn = new KeyValue<>("prsDisableStartBtn", null);
                resultSink.accept(enablingStartBtn);

                ThreadHelper.executeOnThreadPool(this::vibrateSequence);
            }
        }

        void vibrateSequence() {

            Integer threadPrio = null;

            try {

                // raise the priority of this thread
                threadPrio = android.os.Process.getThreadPriority(0);
                // The earlier priority, read for the calling thread by getThreadPriority(0), is
                // restored in the finally block, so the pool thread returns to it.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);

                Logger2.logObjects(">vibass #vib= ", vibrationCount);

                Logger2.logObjects(">vibass : using for & sleep");

                for (int i=0; i < vibrationCount; i++) {

                    // This is checked before every pulse, so closing the screen or a recorded
                    // result stops the remaining pulses and skips showing the input.
                    if (closed || evaluation == null || evaluation.hasResult() )
                        return;

                    vibrator.vibrate(700L);
                    // vibrate returns at once, so the sleep spaces the pulses: 700 ms on, then 300
                    // ms quiet before the next.
                    Thread.sleep(1_000L);
                }

                // The answer panel is added only after all pulses have run, and on the main thread
                // because it places a view.
                ThreadHelper.runOnMainThread(this::refreshInput);

            } catch(Throwable err) {
                Logger2.logObjects(">vibass vibeseq threw ", err);

            } finally {
                if ( threadPrio != null)
                    android.os.Process.setThreadPriority(threadPrio);
            }
        }

        @Override
        public void attach(Context context, ActivityHolder<KeyValue, ?> activityHolder) {
            super.attach(context, activityHolder);

            if (evaluation != null && !evaluation.hasResult()) {
                try {
                    publishStatus();

                    vibrator = (Vibrator) Session.getSystemService(Context.VIBRATOR_SERVICE);

                    OptionPanel optionsWidgetGroup = new OptionPanel(this::checkAnswer);
                    optionsWidgetGroup.setPanelColor(AppTheme.getScreenBkColor());
                    viewHandler = optionsWidgetGroup;

                    publish("prsTitle", context.getString(StringRes2.vibrator_eval_title));
                    publish("prsDescription", context.getString(StringRes2.vibrator_eval_setup));

                    KeyValue<View.OnClickListener> enablingStartBtn = new KeyValue<>("prsEnableStartBtn",
                            (v) -> startVibration());
                    resultSink.accept(enablingStartBtn);

                } catch (Throwable err) {
                    Logger2.logObjects(">vibeval threw ", err);
                }
            }
        }

        public void checkAnswer(Integer givenCount) {

            if (closed)
                return;

            // A null answer counts as wrong; otherwise the entered number must equal the generated
            // count.
            statusCode = ( givenCount != null && vibrationCount == givenCount) ?
                    "1" : "2";

            onStatus(statusCode);
        }

        @Override
        protected void reset() {
            super.reset();
            if (vibrator != null) {
                vibrator = null;
            }
        }
    }
}
