package selvolix.smartalytics.core.frequency;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import selvolix.smartalytics.convert.Pair;

import static org.junit.Assert.assertTrue;

/**
 * J14 audio checks: the tone test listens for the two tones of a key, so both must come out of
 * the peak search, the quieter one included.
 */
@RunWith(RobolectricTestRunner.class)
public class PeakFinderTest {

    static boolean hasPeakNear(List<Pair<Double, Double>> peaks, double hz) {
        for (Pair<Double, Double> peak : peaks) {
            if (Math.abs(peak.first - hz) < hz * 0.03) return true;
        }
        return false;
    }

    @Test
    public void bothTonesOfAKeyAreFound() {
        short[] samples = new short[1024];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) (8000 * Math.sin(2 * Math.PI * 697 * i / 44100) + 6000 * Math.sin(2 * Math.PI * 1209 * i / 44100));
        }
        List<Pair<Double, Double>> peaks = PeakFinder.findPeaks(samples, 44100, 30000.0);
        assertTrue(hasPeakNear(peaks, 697));
        assertTrue(hasPeakNear(peaks, 1209));
    }
}
