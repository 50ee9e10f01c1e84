/*
 * Holds the ghost-touch evaluation's grid size and requires a touchscreen. GhostTouchPresenter,
 * created in the constructor, reads rows and cols when the test starts and writes CFG_TIMEOUT back
 * through configure.
 */
package selvolix.smartalytics.evaluation.screen;

import android.content.Context;
import android.content.pm.PackageManager;

import selvolix.smartalytics.evaluation.ManagedEvaluation;
import selvolix.smartalytics.evaluation.StringRes2;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GhostTouchTest extends
        ManagedEvaluation<String, GhostTouchPresenter> {
    /**
     * Field initialisers give the 4x2 grid, which configure only overrides.
     */
    protected int rows = 4, cols = 2;

    /**
     * Keys accepted by configure. CFG_TIMEOUT is not read in this class and only reaches
     * super.configure.
     */
    public final static String CFG_ROWS = "Rows_cfg",
        CFG_COLS = "Cols_cfg",
        CFG_TIMEOUT = "Timeout_cfg";
    public GhostTouchTest() {
        super(10104);
        List<String> specs = Arrays.asList(CFG_ROWS, CFG_COLS);
        presenter = new GhostTouchPresenter(this);
    }

    @Override
    public boolean isApplicable(Context context) {
        // Without a touchscreen, subject is set to the unsupported-feature message and the
        // evaluation is reported as not applicable.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)) {
            subject = context.getString(StringRes2.err_unsupported_feature);
            return false;
        }
        return true;
    }

    /**
     * The grid starts at 4x2 and keeps earlier values unless a new one is given. Only positive
     * Integer values are taken. Values of any other type, zero or negative are ignored.
     */
    @Override
    public void configure(Map<String, ?> params) {
        super.configure(params);
        if (params != null) {
            Object rowsCfg = params.get(CFG_ROWS);
            if (rowsCfg != null && rowsCfg instanceof Integer) {
                Integer rowsVal = (Integer) rowsCfg;
                if (rowsVal > 0) {
                    rows = rowsVal;
                }
            }
            Object colsCfg = params.get(CFG_COLS);
            if (colsCfg != null && colsCfg instanceof Integer) {
                Integer colsVal = (Integer) colsCfg;
                if (colsVal > 0) {
                    cols = colsVal;
                }
            }
        }
    }
}
