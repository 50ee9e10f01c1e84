package selvolix.smartalytics.tool.models.data.comparator;

import selvolix.smartalytics.tool.models.data.ParameterScheduleRecord;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts parameter schedules by the criteria added, in the order they were added; a later
 * criterion only decides between records equal in the earlier ones.
 */
public class ParameterScheduleComparator implements Comparator<ParameterScheduleRecord> {
    public static final int CRITERION_LAST_MEASUREMENT = 1;

    private final List<int[]> criteria = new ArrayList<>();

    public ParameterScheduleComparator addCriterion(int criterion, boolean descending) {
        criteria.add(new int[]{criterion, descending ? -1 : 1});
        return this;
    }

    @Override
    public int compare(ParameterScheduleRecord o1, ParameterScheduleRecord o2) {
        for (int[] criterion : criteria) {
            int result = 0;
            if (criterion[0] == CRITERION_LAST_MEASUREMENT) {
                result = Long.compare(o1.getLastMeasurementAt(), o2.getLastMeasurementAt());
            }
            if (result != 0) {
                return criterion[1] * result;
            }
        }
        return 0;
    }
}
