package selvolix.smartalytics.app2.web;

/**
 * Simple pair of two values.
 * @param <A> the type of the first value.
 * @param <B> the type of the second value.
 */
public class Pair<A, B> {

    /**
     * Only getSecond is exposed. first is reached through the protected field.
     */
    protected A first;

    protected B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public B getSecond() {
        return second;
    }
}
