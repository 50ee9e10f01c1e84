/*
 * Abstract view wrapper for a tab host that takes a callback and text, can refresh, and must
 * return a non-null list of EvalGroup tabs.
 */
package selvolix.smartalytics.charging;

import androidx.annotation.NonNull;

import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.evaluation.items.EvalGroup;

import java.util.List;

public abstract class ChartTabHost extends ViewWrapper {

    public abstract void setCallback(Runnable runnable);

    public abstract void setText(String str);

    public abstract void refresh();

    @NonNull
    public abstract List<EvalGroup> getTabs();
}
