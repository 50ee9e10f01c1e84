package selvolix.smartalytics.data.stats;

import selvolix.smartalytics.cards.EvalManager;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.eval.model.OverallEvalStatus;

/**
 * The success rate of the phone's checks.
 */
public class TestStats {

    /**
     * Works out the overall status on the pool and hands the percentage of suitable checks that
     * passed to the consumer on the main thread; null while no check is suitable.
     */
    public static void addTestStats(Consumer<Double> consumer) {
        ThreadHelper.executeOnThreadPool(() -> {
            Double rate = null;
            try {
                OverallEvalStatus status = EvalManager.computeOverallStatus(EvalManager.copyEvalSets(Session.getContext()));
                if (status.totalSuitableEvals > 0) {
                    rate = status.successRate();
                }
            } catch (Throwable e) {
                Logger2.logObjects(">tststs status threw ", e);
            }
            Double result = rate;
            ThreadHelper.runOnMainThread(() -> consumer.accept(result));
        });
    }
}
