/*
 * Grid of value items used for entering a result. The static factory builds six items with the
 * values 1 to 6, inflates the grid layout, sets it as the grid's view at full width and content
 * height, and registers the listener that is passed each chosen item.
 */
package selvolix.smartalytics.charging;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import selvolix.smartalytics.app2.items.ValueItem;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.evaluation.LayoutIds;

import java.util.ArrayList;
import java.util.List;

public class ResultInputGrid<T> extends ItemGrid<ValueItem<T>> {

    public ResultInputGrid(@NonNull List<ValueItem<T>> model) {
        super(model);
    }

    public static ResultInputGrid<Integer> createInputGrid(Context context
            , Consumer<ValueItem<Integer>> resultListener) {
        // Always six items holding 1 through 6, each created with null as its second argument.
        List<ValueItem<Integer>> items = createSampleItems();
        Logger2.logDebug("adding " + items.size() + " items");
        ResultInputGrid<Integer> inputGrid = new ResultInputGrid<Integer>(items);
        LinearLayout gridView =
                (LinearLayout) View.inflate(context, LayoutIds.view_eval_result_input_grid, null);
        // The view is assigned after construction, since the constructor receives only the model.
        inputGrid.view = gridView;
        gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        inputGrid.setListener(resultListener);
        return inputGrid;
    }

    public static List<ValueItem<Integer>> createSampleItems() {
        List<ValueItem<Integer>> items = new ArrayList<>();
        for (int i=1 ; i <= 6; i++) {
            items.add(new ValueItem<>(i, null));
        }
        return items;
    }
}
