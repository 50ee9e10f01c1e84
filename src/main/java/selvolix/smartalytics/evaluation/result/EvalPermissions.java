package selvolix.smartalytics.evaluation.result;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The completion status codes an evaluation can end with. Handlers register their finish action
 * for each of them, as BaseEvaluation.dispatchStatus looks actions up by status code.
 */
public class EvalPermissions {

    /**
     * "1" passed, "2" failed, "3" and "4" not detected / not ready, "5" unavailable or denied,
     * "6" aborted, "7" warning.
     */
    public static final List<String> requiredPermissions =
            Collections.unmodifiableList(Arrays.asList("1", "2", "3", "4", "5", "6", "7"));
}
