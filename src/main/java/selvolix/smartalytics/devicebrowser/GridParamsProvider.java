/*
 * Supplies a shared default that builds GridLayout cell parameters: one centered row at row, and a
 * horizontally filled span of columns columns starting at col.
 */
package selvolix.smartalytics.devicebrowser;

import android.widget.GridLayout;

public interface GridParamsProvider {

    public default GridLayout.LayoutParams gridParams(int row, int col, int columns) {
        GridLayout.Spec rowSpec = GridLayout.spec(row, 1, GridLayout.CENTER);
        GridLayout.Spec colSpec = GridLayout.spec(col, columns, GridLayout.FILL);
        return new GridLayout.LayoutParams(rowSpec, colSpec);
    }

}
