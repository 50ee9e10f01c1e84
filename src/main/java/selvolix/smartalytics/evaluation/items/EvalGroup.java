/*
 * Groups evaluation items under a name, icon and key, split into plain items and optional progress
 * items. getAllItems merges both lists, and getProgressCount counts the progress items whose
 * descriptor affects progress. getCounts takes those same progress items, looks up each one's
 * stored result through EvalManager using the descriptor's string form, and tallies the outcomes.
 */
package selvolix.smartalytics.evaluation.items;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.items.HasIcon;
import selvolix.smartalytics.app2.items.HasText;
import selvolix.smartalytics.result.TestResult;

import java.util.ArrayList;
import java.util.List;

import static selvolix.smartalytics.cards.EvalManager.getEvalResult;

public class EvalGroup implements HasText, HasIcon {
    public String name;
    public String description;
    public Drawable icon;
    public List<EvalItem> items;
    public List<ProgressEvalItem> progressItems;
    public String key;

    public EvalGroup(String name, @Nullable String description, Drawable icon, @Nullable List<ProgressEvalItem> progressItems, @NonNull List<EvalItem> items, String key) {
        this.name = name;
        this.description = description;
        this.icon = icon;
        this.items = items;
        this.progressItems = progressItems;
        this.key = key;
    }

    @Nullable
    @Override
    public String getText() {
        return name;
    }

    @Nullable
    @Override
    public Drawable getIcon() {
        return icon;
    }

    /**
     * Returns a new list with progress items first and plain items after; items must be non-null
     * because addAll rejects a null collection.
     */
    public List<EvalItem> getAllItems() {
        List<EvalItem> all = new ArrayList<>();
        if (progressItems != null)
            all.addAll(progressItems);
        all.addAll(items);
        return all;
    }

    public List<ProgressEvalItem> getProgressItems() {
        return progressItems;
    }

    public List<EvalItem> getItems() {
        return items;
    }

    public int getProgressCount() {
        int size = 0;
        if (progressItems != null) {
            for (EvalItem item : progressItems) {
                if (item.getDescriptor().affectsProgress()) {
                    size++;
                }
            }
        }
        return size;
    }

    /**
     * Slot 0 counts results whose status is anything other than "1", and slot 1 counts status "1";
     * items with no stored result are skipped. For example, statuses "1" and "0" plus one missing
     * result give {1.0, 1.0}.
     */
    public Double[] getCounts() {
        List<String> evalDescriptors = new ArrayList<>();
        double countFull = 0;
        double countOne = 0;

        // Only progress items are considered here, so plain items never contribute to the counts.
        if (progressItems != null) {
            for (ProgressEvalItem item : progressItems) {
                if (item.getDescriptor().affectsProgress()) {
                    evalDescriptors.add(item.getDescriptor().toString());
                }
            }
        }

        for (String descriptor :  evalDescriptors) {
            TestResult result = getEvalResult(descriptor);
            if (result != null) {
                if ("1".equals(result.getResultStatus())) {
                    countOne++;
                } else {
                    countFull++;
                }
            }
        }
        return new Double[]{countFull, countOne};
    }
}
