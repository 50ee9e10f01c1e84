/*
 * Holds a numeric min and max together with data tied to that range, with no check on their order.
 */
package selvolix.smartalytics.ui.view.chart;

public class Span<T extends Number, D> {

    public T min;
    public T max;
    public D data;

    public Span(T min, T max, D data) {
        this.min = min;
        this.max = max;
        this.data = data;
    }
}
