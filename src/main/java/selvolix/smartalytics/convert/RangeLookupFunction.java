package selvolix.smartalytics.convert;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ObjectUtils;

import java.util.List;

/**
 *
 * @param <I> input type
 * @param <O> output type
 */
public class RangeLookupFunction<I extends Comparable<I>, O> implements Function<I,O> {

    protected List<RangeEntry<I,O>> ranges;

    /**
     * Order is kept, and it decides which entry wins when intervals overlap.
     */
    public RangeLookupFunction(RangeEntry<I,O>... intervals) {
        ranges = ObjectUtils.newArrayList(intervals);
    }

    /**
     * Attempts to find the output value whose interval matches the input
     */
    @Nullable @Override
    public O apply(I value) {
       O ret = null;
       for(RangeEntry<I,O> range : ranges){
           if(range.contains(value)){
               ret = range.value;
               break;
           }

       }
        return ret;
    }
}
