/*
 * Receives evaluation events as EvaluationExtras and routes them by operation key to the
 * activity's EvalCallback. Finished results and the sequence-complete signal go to onResult, and
 * item progress show or hide events go to onItemProgress. The presentation event creates a
 * presenter for the activity on the main thread.
 */
package selvolix.smartalytics.evaluation.listener;

import android.app.Activity;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.evaluation.activity.EvaluationExtras;
import selvolix.smartalytics.cards.EvalManager;

import static selvolix.smartalytics.core.logging.Logger2.logObjects;

public class EvalEventListener<HA extends Activity, D extends EvalEventListener.EvalCallback> implements Consumer<EvaluationExtras>
{
    protected HA activity;
    protected D callback;

    public EvalEventListener(HA activity, D callback)
    {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void accept(EvaluationExtras evaluationExtras)
    {
        // A missing key is logged and ignored; keys not listed in the switch pass through without
        // any action.
        String key = evaluationExtras.getOperationKey();
        if (key == null)
        {
            logObjects(">evlst bad eval action " + evaluationExtras.getOperationKey());
            return;
        }

        switch (key)
        {
            case "evalFinishedAct":
                showResult(evaluationExtras.getDescription());
                break;
            case "dispEvalPres":
                showPresentation();
                break;
            case "evalItemProgHide":
                callback.onItemProgress(evaluationExtras.getDescription(), false);
                break;
            case "evalItemProgShow":
                callback.onItemProgress(evaluationExtras.getDescription(), true);
                break;
            case "evalSeqComplete":
                // Completion is signalled as an empty result string, which differs from the null
                // description that showResult drops.
                callback.onResult("");
        }
    }

    void showResult(String result)
    {
        // just display result String in UI
        logObjects(">evlListn display result " + result);
        if (result == null)
        {
            return;
        }

        callback.onResult(result);
    }

    void showPresentation()
    {
        // Presenter creation is posted to the main thread, while the other callbacks run on
        // whatever thread called accept.
        ThreadHelper.runOnMainThread(()->{
            if (callback != null)
            {
                EvalManager.createPresenter(activity);
            }
        });
    }

    public interface EvalCallback
    {
        void onResult(@Nullable String result);

        void onItemProgress(String evaluationDescriptor, boolean visible);
    }
}
