package selvolix.smartalytics.ui.view.graph;

/**
 * One legend entry of a graph: its label, its colour and the value range it stands for.
 */
public class GraphEntry<R> {
    public String label;
    public int color;
    public R range;

    public GraphEntry(String label, int color, R range) {
        this.label = label;
        this.color = color;
        this.range = range;
    }
}
