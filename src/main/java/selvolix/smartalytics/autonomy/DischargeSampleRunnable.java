/*
 * Holds one sample's time, level and three readings, and passes them unchanged to
 * ChargingSpeedRunner.recordSample when run. Any error from the runner propagates through run.
 */
package selvolix.smartalytics.autonomy;

import selvolix.smartalytics.device.ThrowingRunnable;

public final class DischargeSampleRunnable implements ThrowingRunnable {

	private final ChargingSpeedTest.ChargingSpeedRunner sampler;
	private final long timestamp;
	private final int level;
	private final float valueA;
	private final float valueB;
	private final float valueC;

	public DischargeSampleRunnable(final ChargingSpeedTest.ChargingSpeedRunner chargingspeedrunner, final long timestamp, final int level, final float valueA, final float valueB, final float valueC) {
		this.sampler = chargingspeedrunner;
		this.timestamp = timestamp;
		this.level = level;
		this.valueA = valueA;
		this.valueB = valueB;
		this.valueC = valueC;
	}

	@Override
	public final void run() throws Throwable {
		sampler.recordSample(timestamp, level, valueA, valueB, valueC );
	}
}
