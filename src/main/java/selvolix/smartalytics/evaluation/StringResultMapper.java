/*
 * Maps a string-typed TestResult through its status string, using a text function for the text and
 * a map lookup for the number.
 */
package selvolix.smartalytics.evaluation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.convert.Function;
import selvolix.smartalytics.convert.MapLookupFunction;
import selvolix.smartalytics.result.TestResult;

public class StringResultMapper extends ResultMapper<String, String> {

	public StringResultMapper(Function<String, String> textMapper, MapLookupFunction<String, Integer> numberMapper) {
		super(textMapper, numberMapper);
	}

	@Override
	@Nullable
	protected String extract(@NonNull TestResult<String> result) {
		// The mappers receive the status string, not the result's detail map. A null status makes
		// apply return without changes.
		return result.getResultStatus();
	}

}
