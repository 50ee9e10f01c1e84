package selvolix.smartalytics.cards2;

import selvolix.smartalytics.devicetopic.CrudManager;
import selvolix.smartalytics.evaluation.items.EvalItem;

import java.util.concurrent.Callable;

/**
 * Wraps one EvalItem for an executor. call() refreshes its card data and returns that
 * same item, so the future's result identifies which item finished.
 */
public final class PrefetchCallable implements Callable {
    private final EvalItem source;

    public PrefetchCallable(EvalItem source) {
        this.source = source;
    }

    @Override
    public final Object call() throws Exception {
        CrudManager.updateEvalCard(source);
        return source;
    }
}
