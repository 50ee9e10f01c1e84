/*
 * Turns a TestResult into optional text and number outputs. apply extracts one value, feeds it to
 * whichever mappers were supplied and caches their results for the getters.
 */
package selvolix.smartalytics.evaluation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.convert.Function;
import selvolix.smartalytics.result.TestResult;

public class ResultMapper<I, R> {

	protected Function<I, String> textMapper;
	protected Function<I, Integer> numberMapper;
	protected String text;
	protected Integer number;

	public ResultMapper(Function<I, String> textMapper, Function<I, Integer> numberMapper) {
		this.textMapper = textMapper;
		this.numberMapper = numberMapper;
	}

	@Nullable
	public Integer getNumber(){
		return number;
	}

	public void apply(@NonNull TestResult<R> result) {
		if (result == null) return;
		I extracted = extract(result);
		// A null result or extracted value leaves text and number at their previous values, which
		// are null if apply never succeeded.
		if (extracted == null) return;
		if (textMapper != null) {
			text = textMapper.apply(extracted);
		}
		if (numberMapper != null) {
			number = numberMapper.apply(extracted);
		}
	}

	@Nullable
	public String getText() {
		return text;
	}

	@Nullable
	protected I extract(@NonNull TestResult<R> result) {
		// Subclasses must override this: the base version always throws, so apply fails for a
		// plain ResultMapper.
		throw new NullPointerException();
	}

}
