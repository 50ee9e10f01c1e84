package selvolix.smartalytics.tool.models.data.comparator;

import selvolix.smartalytics.tool.models.data.ConfigurationRecord;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts configuration records by the criteria added, in the order they were added; a later
 * criterion only decides between records equal in the earlier ones. A missing value sorts first.
 */
public class ConfigurationComparator implements Comparator<ConfigurationRecord> {
    public static final int CRITERION_PERIOD = 1;
    public static final int CRITERION_PARAM_ID = 2;

    private final List<int[]> criteria = new ArrayList<>();

    public ConfigurationComparator addCriterion(int criterion, boolean descending) {
        criteria.add(new int[]{criterion, descending ? -1 : 1});
        return this;
    }

    @Override
    public int compare(ConfigurationRecord o1, ConfigurationRecord o2) {
        for (int[] criterion : criteria) {
            int result;
            if (criterion[0] == CRITERION_PERIOD) {
                result = compareValues(o1.getPeriod(), o2.getPeriod());
            } else {
                result = compareValues(o1.getParamId(), o2.getParamId());
            }
            if (result != 0) {
                return criterion[1] * result;
            }
        }
        return 0;
    }

    private static int compareValues(Integer a, Integer b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareTo(b);
    }
}
