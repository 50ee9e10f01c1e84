package selvolix.smartalytics.cards2;

import selvolix.smartalytics.evaluation.items.EvalItem;

import java.util.concurrent.Callable;

/**
 * Notifies EvalItemsCard of the item, then returns that same item. This is a raw Callable, so
 * callers receive Object.
 */
public final class RunAndReturnCallable implements Callable {
    private final EvalItem item;
    public RunAndReturnCallable(EvalItem item) {
        this.item = item;
    }

    @Override
    public final Object call() throws Exception {
        EvalItemsCard.notifyItem(this.item);
        return this.item;
    }
}
