/*
 * Finds the strongest frequency peaks in a block of 16-bit samples. findPeaks applies a Hamming
 * window and runs FastFourierTransform. It then turns each bin into a frequency and magnitude and
 * passes them to addPeak, which keeps a short list sorted by level. The window array is static and
 * shared by every call; it is rebuilt only when the sample count changes.
 */
package selvolix.smartalytics.core.frequency;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.core.signal.FastFourierTransform;

import java.util.ArrayList;
import java.util.List;

public class PeakFinder {

    private static int maxPeaks = 5;
    private static double[] window;


    @NonNull
    public static List<Pair<Double, Double>> findPeaks(short[] input, int frequencyHz, @Nullable Double minimumFrequencyLevel) {
        double[] wData = applyWindow(input);
        // Receives the spectrum as interleaved real and imaginary pairs, so it needs two slots per
        // sample. The sample count must be a power of two. Otherwise transform returns early, this
        // array stays zero, and with the default level 0 no peak is found.
        double[] imag = new double[input.length * 2];
        FastFourierTransform.transform(wData, imag, true);

        if (minimumFrequencyLevel == null) minimumFrequencyLevel = 0.0;

        List<Pair<Double, Double>> peaks = new ArrayList<>(maxPeaks);
        for (int i = 0; i < input.length; i++) {
            double re = imag[2 * i];
            double im = imag[2 * i + 1];
            double mag2 = Math.sqrt(re * re + im * im);
            if (mag2 > minimumFrequencyLevel) {
                // Converts bin to Hz. For example, at 44100 Hz with 1024 samples, bin 10 lies at
                // 441000 / 1024 ≈ 430.7 Hz. Bin 0 gives 0, which the next check drops.
                double dbl = (double)frequencyHz * i  / input.length;
                if (dbl > 0 && dbl < 22000) {
                    if (PeakFinder.addPeak(dbl, mag2, peaks) && minimumFrequencyLevel > mag2) {
                        minimumFrequencyLevel = mag2;
                    }
                }
            }
        }

        if (!peaks.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append("--- frqscan freqs ");
            for (Pair<Double, Double> item : peaks) {
                sb.append(String.format("%5d [*%d]",
                        Math.round(item.first), Math.round(item.second))
                );
                sb.append(" | ");
            }
            Logger2.logDebug(sb.toString());
        }
        return peaks;
    }

    /**
     * Keeps peaks sorted by descending level, with at most maxPeaks entries. The first peak always
     * goes in. After that, a level no greater than every entry is appended only when there is
     * room.
     */
    public static boolean addPeak(double freq, double level, List<Pair<Double, Double>> peaks) {
        boolean wasAdded = false;
        int n = peaks.size();
        if (n == 0){
            wasAdded = peaks.add(new Pair<>(freq, level));
        } else {
            for (int i = 0; i < n; i++) {
                if (level > peaks.get(i).second) {
                    peaks.add(i, new Pair<>(freq, level));
                    // n is the size before the insert, so a list that was already full grows to
                    // maxPeaks + 1 and then loses its lowest entry. The comparison is strict, so a
                    // tied level goes after the equal entries: levels 9, 5, 3 plus a new 5 give 9,
                    // 5, 5, 3.
                    if (n >= maxPeaks) {
                        peaks.remove(peaks.size() - 1);
                    }
                    wasAdded = true;
                    break;
                }
            }
            if (!wasAdded && n < maxPeaks) {
                wasAdded = peaks.add(new Pair<>(freq, level));
            }
        }
        return wasAdded;
    }

    /**
     * Computes Hamming coefficients 0.54 - 0.46 cos(2πp / (len - 1)) into the static window, which
     * is reused while len stays the same.
     */
    private static void buildWindow(int len) {
        // Hamming Window
        if (window == null || window.length != len) {
            window = new double[len];

            for (int p = 0; p < len; p++) {
                window[p] = (0.54 - Math.cos( (2 * Math.PI * p / (len - 1)) ) * 0.46);
            }
        }
    }

    private static double[] applyWindow(short[] input) {
        double[] result = new double[input.length];
        int N = input.length;
        buildWindow(N);
        for (int p = 0; p < N; p++) {
            result[p] = input[p] * window[p];
        }
        return result;
    }

}
