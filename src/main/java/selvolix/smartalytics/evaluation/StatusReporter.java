/*
 * Default logic that completes an evaluation from one raw value. "N/A" is kept out of the details,
 * and errorTest chooses between status "2" with an error code and status "1" with the details.
 */
package selvolix.smartalytics.evaluation;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.function.Predicate2;

import java.util.HashMap;
import java.util.Map;

public interface StatusReporter {

	default void reportSimple(BaseEvaluation evaluation, String rawValue) {
		// With isUnavailable as the test, "N/A" becomes an error, while a null value passes and
		// completes "1" with an empty map.
		report(evaluation, rawValue, this::isUnavailable, null);
	}

	default <T> void report(BaseEvaluation evaluation, T rawValue, Predicate2<T> errorTest, @Nullable Map<String, String> details) {
		if (details == null) details = new HashMap<>();
		if (rawValue != null) {
			String stringValue = rawValue.toString();
			if (!isUnavailable(stringValue)) {
				details.put("RawValue", stringValue);
			}
		}
		if(errorTest.test(rawValue)){
			evaluation.completeWithStatus("2", "UnspecifiedError", "");
		} else {
			evaluation.completeWithMap("1", details);
		}
	}

	default boolean isUnavailable(String analysed) {
		return "N/A".equals(analysed);
	}

}
