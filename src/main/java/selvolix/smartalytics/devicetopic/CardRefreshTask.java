/*
 * Wraps one evaluation item in a Callable that, when run, refreshes that item's evaluation card
 * through CrudManager and returns the same item as its result.
 */
package selvolix.smartalytics.devicetopic;

import selvolix.smartalytics.evaluation.items.EvalItem;

import java.util.concurrent.Callable;

public final class CardRefreshTask implements Callable {

    private final EvalItem source;

    public CardRefreshTask(EvalItem source) {
        this.source = source;
    }

    @Override
    public final Object call() throws Exception {
        EvalItem source = this.source;
        CrudManager.updateEvalCard(source);
        return source;
    }
}
