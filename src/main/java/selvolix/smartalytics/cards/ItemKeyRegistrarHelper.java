package selvolix.smartalytics.cards;

import selvolix.smartalytics.convert.Function;

/**
 * Identity function that calls KpiCards.registerKey on each KPI key and returns it unchanged.
 */
public final class ItemKeyRegistrarHelper implements Function<String, String> {

    public static final ItemKeyRegistrarHelper INSTANCE = new ItemKeyRegistrarHelper();

    private ItemKeyRegistrarHelper() {}

    @Override
    public String apply(String kpi) {
        KpiCards.registerKey(kpi);
        return kpi;
    }
}
