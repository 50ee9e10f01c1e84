package selvolix.smartalytics.autonomy;

/**
 * Battery sampling of the test screens.
 */
public class BatterySampler {
    /**
     * Takes one battery reading: time, level in percent, voltage, current and temperature.
     */
    public interface SampleSink {
        void recordSample(long sampleTime, int level, double voltage, double current, double temperature) throws Throwable;
    }
}
