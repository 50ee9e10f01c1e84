/*
 * Builds Android layout parameter objects from a compact int varargs list: index 0 is width, index
 * 1 is height, and any further values are margins. sizeOf reads the size and uses -1
 * (MATCH_PARENT) for each missing entry. The margin-capable builders then pass the same whole
 * array to applyMargins, which reads only from index 2 on. The grid builder takes explicit row and
 * column specs instead. The short-named methods at the end forward their arguments unchanged to
 * the main builders.
 */
package selvolix.smartalytics.ui.builder;

import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import selvolix.smartalytics.convert.Pair;

public interface LayoutParamsFactory {

    //region Layout Params

    static ViewGroup.LayoutParams layoutParams(int... params) {
        Pair<Integer, Integer> p = sizeOf(params);
        return new ViewGroup.LayoutParams(p.first, p.second);
    }

    /**
     * As with layoutParams, values after the height are ignored.
     */
    static AbsListView.LayoutParams absLayoutParams(int... params) {
        Pair<Integer, Integer> p = sizeOf(params);
        return new AbsListView.LayoutParams(p.first, p.second);
    }

    static RelativeLayout.LayoutParams relativeLayoutParams(int... params) {
        Pair<Integer, Integer> p = sizeOf(params);
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(p.first, p.second);
        applyMargins(lParams, params);
        return lParams;
    }

    /**
     * Each missing entry defaults to -1, which Android reads as MATCH_PARENT. For example,
     * sizeOf(-2) gives (-2, -1), meaning a wrap-content width with a match-parent height, and
     * sizeOf() or a null array gives (-1, -1).
     */
    static Pair<Integer, Integer> sizeOf(int... params) {
        int width = -1, height = -1;
        if (params != null && params.length > 0) {
            width = params[0];
            if (params.length > 1) height = params[1];
        }
        return new Pair(width, height);
    }

    static LinearLayout.LayoutParams linearLayoutParams(int... params) {
        // Uses a null weight, so the LinearLayout.LayoutParams default weight is kept.
        return linearLayoutParamsWeighted(null, params);
    }

    static ViewGroup.MarginLayoutParams marginLayoutParams(int... params) {
        Pair<Integer, Integer> p = sizeOf(params);
        ViewGroup.MarginLayoutParams lParams = new ViewGroup.MarginLayoutParams(p.first, p.second);
        applyMargins(lParams, params);
        return lParams;
    }

    static LinearLayout.LayoutParams linearLayoutParamsWeighted(@Nullable Float weight, int... params) {
        Pair<Integer, Integer> p = sizeOf(params);
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(p.first, p.second);
        applyMargins(llParams, params);
        // The weight is set after the margins. With a null weight the constructor's default weight
        // of zero stays in place.
        if (weight != null) {
            llParams.weight = weight;
        }
        return llParams;
    }

    /**
     * The margins start after width and height. 3 values set all margins from params[2], 4 values
     * set horizontal then vertical, and 6 values set left, top, right, bottom. Any other length
     * leaves the margins unchanged. For example, relativeLayoutParams(-1, -2, 8) gives 8 on every side.
     */
    static void applyMargins(ViewGroup.MarginLayoutParams mlp, int... params) {
        switch (params.length) {
            case 3:
                mlp.leftMargin = mlp.topMargin = mlp.rightMargin = mlp.bottomMargin = params[2];
                break;
            case 4:
                mlp.leftMargin = mlp.rightMargin = params[2];
                mlp.topMargin = mlp.bottomMargin = params[3];
                break;
            case 6:
                mlp.leftMargin = params[2];
                mlp.topMargin = params[3];
                mlp.rightMargin = params[4];
                mlp.bottomMargin = params[5];
                break;
        }
    }

    /**
     * The counts are spans, not end indexes. A cell at row 1, column 0 that covers two columns is
     * gridLayoutParams(1, 0, 1, 2, ...).
     */
    static GridLayout.LayoutParams gridLayoutParams(int rowStart, int colStart, int rowCount, int colCount, GridLayout.Alignment rowAlignment, GridLayout.Alignment colAlignment) {
        GridLayout.Spec row = GridLayout.spec(rowStart, rowCount, rowAlignment);
        GridLayout.Spec col = GridLayout.spec(colStart, colCount, colAlignment);
        return new GridLayout.LayoutParams(row, col);
    }

    /**
     * The aliases below only forward their arguments. The WithMargin and WithMargins variants do
     * nothing beyond relativeLayoutParams, which already applies margins from index 2 on.
     */
    static ViewGroup.LayoutParams lparams(int... params) { return layoutParams(params); }

    static ViewGroup.LayoutParams params(int... params) { return layoutParams(params); }

    static LinearLayout.LayoutParams makeLinearLayoutParams(int... params) { return linearLayoutParams(params); }

    static LinearLayout.LayoutParams weightedLayoutParams(@Nullable Float weight, int... params) { return linearLayoutParamsWeighted(weight, params); }

    static RelativeLayout.LayoutParams relativeParams(int... params) { return relativeLayoutParams(params); }

    static RelativeLayout.LayoutParams relativeParamsWithMargin(int... params) { return relativeLayoutParams(params); }

    static RelativeLayout.LayoutParams relativeParamsWithMargins(int... params) { return relativeLayoutParams(params); }

    static RelativeLayout.LayoutParams relativeLayoutParamsWithMargin(int... params) { return relativeLayoutParams(params); }

    static RelativeLayout.LayoutParams relativeLayoutParamsWithMargins(int... params) { return relativeLayoutParams(params); }

    //endregion

}
