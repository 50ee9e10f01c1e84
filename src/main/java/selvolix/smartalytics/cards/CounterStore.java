/*
 * Keeps named integer counts in a static concurrent map and sums them on request.
 */
package selvolix.smartalytics.cards;

import selvolix.smartalytics.core.ObjectUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CounterStore {

    private static Map<String, Integer> counters = new ConcurrentHashMap<>();

    public static void setCount(String tag, int count) {
        counters.put(tag, count);
    }

    /**
     * Adds up the counts for the given tags; a null array gives 0. Each lookup goes through
     * callOrDefaultLogged with default 0.
     */
    public static Integer getTotal(String... tags) {

        int value = 0;
        if (tags != null) {
            for (String tag : tags) {
                value += ObjectUtils.callOrDefaultLogged(()->counters.get(tag), 0);
            }
        }

        return value;
    }
}
