package selvolix.smartalytics.cards;

import selvolix.smartalytics.convert.Function;

/**
 * Identity function that hands each KPI key to KpiCards.passThrough and returns it unchanged.
 */
public final class ItemKeyRegistrarHelper implements Function<String, String> {

    public static final ItemKeyRegistrarHelper INSTANCE = new ItemKeyRegistrarHelper();

    private ItemKeyRegistrarHelper() {}

    @Override
    public String apply(String kpi) {
        KpiCards.passThrough(kpi);
        return kpi;
    }
}
