/*
 * Sorts sizes into power-of-two buckets from 1 to 2^40, and converts byte counts to binary kilo,
 * mega and gigabyte units by shifting.
 */
package selvolix.smartalytics.core.memory;

public class SizeUnits {

    // size buckets that an input size can be categorized with
    private static final long[] powersOfTwo = {
            1, 2, 4, 8,
            16, 32, 64, 128, 256, 512,
            1024, 2048, 4096, 8192,
            16384, 32768, 65536,
            1l << 17, 1l << 18, 1l << 19,
            1l << 20, 1l << 21, 1l << 22, 1l << 23,
            1l << 24, 1l << 25, 1l << 26, 1l << 27,
            1l << 28, 1l << 29, 1l << 30, 1l << 31,
            1l << 32, 1l << 33, 1l << 34, 1l << 35,
            1l << 36, 1l << 37, 1l << 38, 1l << 39, 1l << 40,
        };

    /**
     * Returns the index of the first power above d. For example, 1000 gives 10 (the bucket for
     * 1024). A d at or above 2^40, or NaN, gives -1; anything below 1 gives 0.
     */
    public static int bucketIndex(double d) {
        for (int i=0; i < powersOfTwo.length; i++) {
            if (d < powersOfTwo[i])
                return i;
        }
        return -1;
    }

    public static long bucketValue(double d) {
        int i = bucketIndex(d);
        if (i < 0 || i >= powersOfTwo.length)
            return -1;
        return powersOfTwo[i];
    }

    /**
     * Returns the largest power at or below d, so 1000 gives 512. Below 1 gives 0; at or above
     * 2^40 gives -1.
     */
    public static long bucketFloor(double d) {
        for (int i=0; i < powersOfTwo.length; i++) {
            if (d < powersOfTwo[i])
                return i > 0 ? powersOfTwo[i - 1] : 0;
        }
        return -1;
    }

    public static double toGigabytes(long n) {
        // The shift drops the remainder under 1 MiB before dividing, so 1610612736 bytes (1536
        // MiB) gives 1.5, while 1 MiB minus one byte gives 0.
        double d = n >> 20;  // x / 1048576 (1024 * 1024)
        return d / 1024l;   // x / 1048576 / 1024
    }

    public static double toMegabytes(long n) {
        return (n >> 10) / 1024d;  // x / 1024 / 1024
    }

    public static long toKilobytes(long n) {
        return n >> 10;
    }

    public static long toWholeMegabytes(long n) {
        return n >> 20;
    }

}
