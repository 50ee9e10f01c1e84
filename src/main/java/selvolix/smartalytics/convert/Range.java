package selvolix.smartalytics.convert;

import androidx.annotation.Nullable;

/**
 * Both bounds are inclusive, and a null bound leaves that side open.
 */
public class Range<T extends Comparable> {
    public T lower;
    public T upper;

    public Range(@Nullable T lower,@Nullable T upper) {
        this.lower = lower;
        this.upper = upper;
    }

    /**
     * return true if the value is within the range
     */
    public boolean contains(@Nullable T value) {
       // A null value, or a range with both bounds null, never matches.
       boolean ret = value != null && (lower!=null || upper!=null);
       if(ret) {
           // lower bounds test
           if (lower != null)
               ret = lower.compareTo(value) <=0;
           // upper bounds test
           if (ret && upper != null)
               ret = upper.compareTo(value) >=0;
       }
       return ret;
    }
}
