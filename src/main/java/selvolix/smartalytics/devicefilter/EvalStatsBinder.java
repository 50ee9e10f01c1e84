package selvolix.smartalytics.devicefilter;

import selvolix.smartalytics.binding.Binder;
import selvolix.smartalytics.callbacks.Responder;
import selvolix.smartalytics.cards.EvalManager;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.empty.Stub;
import selvolix.smartalytics.eval.model.OverallEvalStatus;

import java.util.Map;

/**
 * Turns a request for the eval stats into the overall status of the phone's checks, handed on as
 * the map DeviceSelector keeps: "totalTests", "passedTests" and "failedTests".
 */
public class EvalStatsBinder implements Binder<Stub, OverallEvalStatus, Map<String, Object>> {

    @Override
    public OverallEvalStatus apply(Stub request) {
        return EvalManager.computeOverallStatus(EvalManager.copyEvalSets(Session.getContext()));
    }

    @Override
    public Responder<OverallEvalStatus, Map<String, Object>> getResponder() {
        return (status, receiver) -> receiver.accept(ObjectUtils.newHashMap(
                "totalTests", status.totalSuitableEvals,
                "passedTests", status.totalPassedEvals,
                "failedTests", status.totalFailedEvals));
    }
}
