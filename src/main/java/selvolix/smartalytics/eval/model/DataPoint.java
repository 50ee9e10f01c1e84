/*
 * Holds a timestamp with one or more double values, prints them in a compact form and orders
 * points by coarse time buckets rather than by exact time.
 */
package selvolix.smartalytics.eval.model;

import selvolix.smartalytics.convert.Formats;

public class DataPoint implements Comparable<DataPoint> {

    public long timestamp;
    public double[] values;

    public DataPoint(long t, double v) {
        timestamp = t;
        values = new double[]{v};
    }

    /**
     * Stores the given array reference as is, so later changes made by the caller to that array
     * show up in this point.
     */
    public DataPoint(long t, double[] v) {
        timestamp = t;
        values = v;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("* ");
        sb.append(timestamp);
        sb.append(" x ");
        // With null or empty values, only the prefix is printed, for example "* 1000 x ". A single
        // value is printed bare, and several values are joined inside brackets.
        if (null != values && values.length > 0) {
            if (values.length == 1) {
                sb.append(Formats.formatDoubleFixed(values[0], 4));
            } else {
                sb.append("[");
                sb.append(Formats.joinDoubles(values, ", "));
                sb.append("]");
            }
        }
        return sb.toString();
    }

    @Override
    public int compareTo(DataPoint dataPoint) {
        // Each timestamp is rounded down to its step before comparing. For example, 25000 against
        // 21000 gives 0, and 25000 against 18000 gives 1.
        if (dataPoint != null) {
            // timestamps are compared in steps of 10000
            return Long.compare(Math.floorDiv(timestamp, 10000L), Math.floorDiv(dataPoint.timestamp, 10000L));
        }
        // A null argument always compares as smaller, so this point sorts after it.
        return 1;
    }
}
