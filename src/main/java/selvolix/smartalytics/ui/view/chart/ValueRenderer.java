/*
 * Abstract subtype of AbstractRenderer that passes its target straight through and adds no
 * members.
 */
package selvolix.smartalytics.ui.view.chart;

public abstract class ValueRenderer<R> extends AbstractRenderer<R> {


    public ValueRenderer(R target) {
        super(target);
    }
}
