package selvolix.smartalytics.cards2;

import selvolix.smartalytics.devicetopic.CrudManager;
import selvolix.smartalytics.evaluation.items.EvalItem;

import java.util.concurrent.Callable;

/**
 * Refreshes the item's card data, then returns that same item. This is a raw Callable, so
 * callers receive Object.
 */
public final class RunAndReturnCallable implements Callable {
    private final EvalItem item;
    public RunAndReturnCallable(EvalItem item) {
        this.item = item;
    }

    @Override
    public final Object call() throws Exception {
        CrudManager.updateEvalCard(this.item);
        return this.item;
    }
}
