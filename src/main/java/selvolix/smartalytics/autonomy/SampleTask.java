/*
 * Captures one battery reading (time, level, voltage, current and temperature) at construction.
 * When run, it forwards the reading unchanged to a BatterySampler.SampleSink, so the recording
 * happens on whichever executor runs this ThrowingRunnable.
 */
package selvolix.smartalytics.autonomy;

import selvolix.smartalytics.device.ThrowingRunnable;

public final class SampleTask implements ThrowingRunnable {

    private final BatterySampler.SampleSink sink;
    private final long sampleTime;
    private final int level;
    private final double voltage, current, temperature;

    public SampleTask(BatterySampler.SampleSink sink, long sampleTime, int level, double voltage, double current, double temperature) {
        this.sink = sink;
        this.sampleTime = sampleTime;
        this.level = level;
        this.voltage = voltage;
        this.current = current;
        this.temperature = temperature;
    }

    @Override
    public final void run() throws Throwable {
        // Any exception thrown by the sink propagates to the caller of run.
        sink.recordSample(sampleTime, level, voltage, current, temperature);
    }
}
