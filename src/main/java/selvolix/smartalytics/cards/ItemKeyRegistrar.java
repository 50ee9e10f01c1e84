/*
 * A single shared identity function: it hands each key to KpiCards.passThrough and then returns
 * the key unchanged.
 */
package selvolix.smartalytics.cards;

import selvolix.smartalytics.convert.Function;

public final class ItemKeyRegistrar implements Function<String, String> {

    public static final ItemKeyRegistrar INSTANCE = new ItemKeyRegistrar();

    private ItemKeyRegistrar() {}

    @Override
    public String apply(String key) {

        KpiCards.passThrough(key);
        return key;
    }
}
