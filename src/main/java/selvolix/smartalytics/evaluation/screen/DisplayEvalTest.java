/*
 * Runs a touchscreen coverage check. The evaluation requires a touchscreen and holds the grid
 * size. Its inner presenter shows an intro screen, and on the start button it builds a grid of
 * rectangles for the user to touch. When every rectangle has been touched, the grid's callback
 * reports status "1" on the main thread. An exception while building the view ends the evaluation
 * with status "2". configure must run before the start button is pressed, because showTouchView
 * reads rows and cols at that moment.
 */
package selvolix.smartalytics.evaluation.screen;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import selvolix.smartalytics.app2.items.KeyValue;
import selvolix.smartalytics.app2.items.ViewSlot;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.evaluation.Colors;
import selvolix.smartalytics.evaluation.EvalPresenter;
import selvolix.smartalytics.evaluation.ManagedEvaluation;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.evaluation.view.ActivityHolder;
import selvolix.smartalytics.evaluation.ui.touch.RectGridView;

import java.util.Collections;
import java.util.Map;

public class DisplayEvalTest extends ManagedEvaluation<String, DisplayEvalTest.DisplayEvalPresenter> {
    /**
     * Grid dimensions that the presenter reads when it builds the touch grid. configure sets them
     * to 4 rows by 2 columns unless params override either one.
     */
    protected int rows, cols;
    public DisplayEvalTest() {
        super(10101);
        java.util.List<String> specs = java.util.Arrays.asList("Rows_cfg", "Cols_cfg");
        presenter = new DisplayEvalPresenter(this);
    }

    @Override
    public boolean isApplicable(Context context) {
        // Without the touchscreen feature the check cannot run, so subject is set to the
        // unsupported-feature message as the reason and false is returned.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)) {
            subject = context.getString(StringRes2.err_unsupported_feature);
            return false;
        }
        return true;
    }

    @Override
    public void configure(Map<String, ?> params) {
        super.configure(params);
        // The defaults are reapplied on each call, so a later call that lacks a key resets that
        // dimension to its default. Example: {"Rows_cfg": 6, "Cols_cfg": 0} gives 6 rows and 2
        // columns, since zero is rejected. A Long 6 would also be ignored, because only Integer
        // values pass the check.
        rows = 4;
        cols = 2;
        if (params != null) {
            Object rowsVal = params.get("Rows_cfg");
            if (rowsVal != null && rowsVal instanceof Integer) {
                Integer rowsVal2 = (Integer) rowsVal;
                if (rowsVal2 > 0) {
                    rows = rowsVal2;
                }
            }
            Object colsVal = params.get("Cols_cfg");
            if (colsVal != null && colsVal instanceof Integer) {
                Integer colsVal2 = (Integer) colsVal;
                if (colsVal2 > 0) {
                    cols = colsVal2;
                }
            }
        }
    }

    public class DisplayEvalPresenter extends EvalPresenter<DisplayEvalTest, Void> {
        protected RectGridView gridView;

        public DisplayEvalPresenter(DisplayEvalTest evaluation) {
            super(evaluation);
            started = false;
        }

        @Override
        protected void runCheck() {
            // Completes straight away with status "1" and no extra data, without looking at the
            // grid.
            evaluation.completeWithMap("1", Collections.EMPTY_MAP);
        }

        public synchronized void onAllRectsTouched() {
            // The callback is cleared first, so this handler acts only once for the current grid.
            gridView.setAllRectsTouchedCallback(null);
            if (evaluation != null) {
                ThreadHelper.runOnMainThread(() -> onStatus("1"));
            }
        }

        protected void showTouchView() {
            try {
                resultSink.accept(new KeyValue<>("prsDisableStartBtn", null));
                gridView = new RectGridView(context, null);
                gridView.setGrid(evaluation.rows, evaluation.cols);
                gridView.setBackgroundColor(context.getResources().getColor(Colors.bk_eval_blue));
                gridView.setAllRectsTouchedCallback(this::onAllRectsTouched);
                // The grid is published under "whtv" and only then is the timer started, so timing
                // begins once the grid has been handed over.
                resultSink.accept(new KeyValue<>("whtv", new ViewSlot<>(gridView, null)));
                startTimer();
            } catch (Throwable ex) {
                Logger2.logObjects(">touchass present touch view threw ", ex);
                DisplayEvalTest.this.completeWithStatus("2", "Exception", Formats.stackTraceToString(ex));
            }
        }

        @Override
        public void attach(Context context, ActivityHolder<KeyValue, ?> activityHolder) {
            super.attach(context, activityHolder);
            publishStatus();
            publish("prsTitle", this.context.getString(StringRes2.display_eval_title));
            publish("prsDescription", this.context.getString(StringRes2.display_eval_instruction));

            resultSink.accept(new KeyValue<>("prsAnimationShow", "ani_screen.json"));
            // This listener is the only route to showTouchView, so the grid is built only after
            // attach has set context and resultSink.
            resultSink.accept(new KeyValue<>("prsEnableStartBtn", (View.OnClickListener) v -> showTouchView()));
        }
    }
}
