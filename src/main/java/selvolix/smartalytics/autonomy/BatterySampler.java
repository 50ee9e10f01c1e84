package selvolix.smartalytics.autonomy;

/**
 * Battery sampling of the autonomy checks.
 */
public class BatterySampler {

    /**
     * Takes each battery reading the sampling produces (see {@link SampleTask}).
     */
    public interface SampleSink {
        void recordSample(long sampleTime, int level, double voltage, double current, double temperature) throws Throwable;
    }
}
