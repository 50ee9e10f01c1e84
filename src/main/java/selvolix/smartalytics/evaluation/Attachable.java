/*
 * Contract for objects bound to a context and a data listener that receives their results.
 */
package selvolix.smartalytics.evaluation;

import android.content.Context;

import selvolix.smartalytics.evaluation.view.DataListener;

public interface Attachable<E extends ManagedEvaluation, P extends  DataListener<?, ?>> {

	void attach(Context context, P resultSink);
}
