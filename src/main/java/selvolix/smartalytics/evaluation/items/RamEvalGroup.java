/*
 * Specialises EvalGroup for memory evaluations: each given item is also wrapped as a progress
 * item. Both the progress count and the result counts are computed from the plain items list.
 */
package selvolix.smartalytics.evaluation.items;

import androidx.annotation.NonNull;

import selvolix.smartalytics.result.TestResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import static selvolix.smartalytics.app2.UiUtils.getDrawable2;
import static selvolix.smartalytics.evaluation.DrawableRes2.ic_ram_load;
import static selvolix.smartalytics.cards.EvalManager.getEvalResult;

public class RamEvalGroup extends EvalGroup {

    public RamEvalGroup(@NonNull List<EvalItem> items) {
        super("", null, getDrawable2(ic_ram_load), null, items, "");
        // Replaces the null progress list passed to super with one ProgressEvalItem wrapper per
        // item, each built with colour 0, in the same order as items.
        this.progressItems = new Vector<>();
        for (EvalItem item : items) {
            this.progressItems.add(new ProgressEvalItem(item, 0));
        }
    }

    @Override
    public int getProgressCount() {
        int size = 0;
        for (EvalItem item : items) {
            if (item.getDescriptor().affectsProgress()) {
                size++;
            }
        }
        return size;
    }

    @Override
    public Double[] getCounts() {
        // Unlike getProgressCount, every item is looked up here whether or not its descriptor
        // affects progress. Slot 0 counts statuses other than "1" and slot 1 counts status "1";
        // items without a stored result are skipped.
        List<String> evalDescriptors = new ArrayList<>();
        double countFull = 0;
        double countNormal = 0;

        if (items != null) {
            for (EvalItem item : items) {
                evalDescriptors.add(item.getDescriptor().toString());
            }
        }

        for (String descriptor :  evalDescriptors) {
            TestResult result = getEvalResult(descriptor);
            if (result != null) {
                if ("1".equals(result.getResultStatus())) {
                    countNormal++;
                } else {
                    countFull++;
                }
            }
        }
        return new Double[]{countFull, countNormal};
    }
}
