package selvolix.smartalytics.devicetopic;

import selvolix.smartalytics.cards.EvalResultCache;
import selvolix.smartalytics.evaluation.items.EvalItem;

import java.util.Collections;

/**
 * Keeps the eval cards' data current.
 */
public class CrudManager {

    /**
     * Loads the item's latest stored result into the result cache, where its card reads it.
     */
    public static void updateEvalCard(EvalItem item) {
        EvalResultCache.preloadCache(Collections.singletonList(item.getDescriptor().toString()));
    }
}
