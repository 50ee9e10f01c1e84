/*
 * Wraps a ViewGroup and provides bindContent, which takes an EvaluationExtras instance.
 */
package selvolix.smartalytics.charging;

import android.view.ViewGroup;

import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.evaluation.activity.EvaluationExtras;

public class SectionGroup extends ViewWrapper<ViewGroup> {

    public void bindContent(EvaluationExtras extras) {
        throw null;
    }
}
