/*
 * Applies only to GSM or CDMA phones, and passes when the mobile traffic counters since boot show
 * data, reporting the received and sent totals in kB.
 */
package selvolix.smartalytics.connectivity;

import android.content.Context;
import android.net.TrafficStats;
import android.telephony.TelephonyManager;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.evaluation.CallableEvaluation;
import selvolix.smartalytics.result.TestResult;

public class TrafficEval extends CallableEvaluation<String> {
	public TrafficEval() {
		super(10605);
	}

	@Override
	public boolean isApplicable(Context context) {
		int phoneType = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType();
		return phoneType == TelephonyManager.PHONE_TYPE_GSM || phoneType == TelephonyManager.PHONE_TYPE_CDMA;
	}

	@Override
	public TestResult<String> call() throws Exception {
		markStart();
		// Shifting by 10 divides by 1024, e.g. 5,000,000 bytes gives 4882 kB; an unsupported
		// counter of -1 stays -1.
		long kbIn = TrafficStats.getMobileRxBytes() >> 10;
		long kbOut = TrafficStats.getMobileTxBytes() >> 10;

		// Status "7" when both totals are zero or negative; one positive side is enough to pass.
		if (kbIn <= 0 && kbOut <= 0) {
			completeWithStatus("7", "UnspecifiedError", "weird TrafficStats: " + kbIn + " ; " + kbOut);
		} else {
			completeWithMap("1", ObjectUtils.newHashMap("RawValue", String.format("R %d kB | S %d kB", Long.valueOf(kbIn), Long.valueOf(kbOut))));
		}

		return getResult();
	}

}
