/*
 * Estimates Wi-Fi traffic as total minus mobile byte counts from TrafficStats, in kB, and
 * completes with both directions or a status "7" failure when neither is positive.
 */
package selvolix.smartalytics.connectivity;

import android.content.Context;
import android.net.TrafficStats;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.evaluation.CallableEvaluation;
import selvolix.smartalytics.result.TestResult;

public class TrafficEvaluation extends CallableEvaluation<String> {
    public TrafficEvaluation() {
        super(10606);
    }

    @Override
    public TestResult<String> call() throws Exception {
        markStart();
        long mobileTx = TrafficStats.getMobileTxBytes();
        long mobileRx = TrafficStats.getMobileRxBytes();
        long totalTx = TrafficStats.getTotalTxBytes();
        long totalRx = TrafficStats.getTotalRxBytes();
        // Shifting by 10 divides by 1024: totalTx 5,242,880 with mobileTx 1,048,576 gives 4096 kB.
        long wifiTx = (totalTx - mobileTx) >> 10;
        long wifiRx = (totalRx - mobileRx) >> 10;
        // Both values are non-positive when there was no Wi-Fi traffic or the counters are
        // unsupported; TrafficStats reports -1 for both, so each difference is 0.
        if (wifiTx <= 0 && wifiRx <= 0) {
            completeWithStatus("7", "UnspecifiedError", "weird TrafficStats: " + wifiRx + " ; " + wifiTx);
        } else {
            // RawValue reads like "R 4096 kB | S 120 kB", received first.
            completeWithMap("1", ObjectUtils.newHashMap("RawValue", String.format("R %d kB | S %d kB", wifiRx, wifiTx)));
        }

        return getResult();
    }

    @Override
    public boolean isApplicable(Context context) {
        return true;
    }
}
