/*
 * A Range that carries the payload RangeLookupFunction returns on a match.
 */
package selvolix.smartalytics.convert;

public class RangeEntry<V extends Comparable,D> extends Range<V>{

    public D value;

    public RangeEntry(V lower, V upper,D value) {
        super(lower, upper);
        this.value=value;
    }
}
