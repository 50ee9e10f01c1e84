/*
 * Summarises evaluation counts across all sets and keeps a status record for each set.
 */
package selvolix.smartalytics.eval.model;

import java.util.ArrayList;
import java.util.List;

public class OverallEvalStatus {

    public int totalPassedEvals;
    public int totalFailedEvals;
    public int totalSuitableEvals;

    public List<SetStatus> setStatuses;

    public OverallEvalStatus(int total, int passed, int failed) {
        totalSuitableEvals = total;
        totalPassedEvals = passed;
        totalFailedEvals = failed;
        setStatuses = new ArrayList<>();
    }

    public int remainingEvals() {
        // The count still pending: for example, total 10 with 6 passed and 3 failed leaves 1.
        return totalSuitableEvals - totalPassedEvals - totalFailedEvals;
    }

    public double successRate() {
        // Gives the passed share as a percentage, for example 6 of 8 gives 75.0. With zero
        // suitable evals, double division yields NaN or Infinity instead of throwing.
        return (totalPassedEvals * 100.) / (double) totalSuitableEvals;
    }

    public static class SetStatus {
        /**
         * Boxed, so a set that has no recorded time can hold null.
         */
        public Long lastEvalTime;
        public int suitable, passed, failed;

        public SetStatus(Long timestamp, int tot, int pass, int fail) {
            lastEvalTime = timestamp;
            suitable = tot;
            passed = pass;
            failed = fail;
        }
    }

}
