/*
 * Base for alerts driven by measurement parameters. It maps each watched parameter key to the
 * subclass's onMeasurement. In evaluate, it attaches or detaches all of those listeners on the
 * shared Measurement depending on whether the alert is enabled. The onListenerAttached hook runs
 * just before attachment so subclasses can sync their settings.
 */
package selvolix.smartalytics.upkeep.alerts;

import android.graphics.drawable.Drawable;

import androidx.annotation.StringRes;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.battery.Measurement;
import selvolix.smartalytics.tool.models.data.MeasurementRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 	  Base class for measurements-based alerts
 * 	  -- gets updated whenever any of the supported parameters changes
 *
 */
public abstract class MeasurementAlert<P extends Measurement> extends AlertBase<MeasurementRecord> {

	// ~ monitor interface
	protected P measurement;

	// ~ alert listeners
	protected Map<String, Consumer<MeasurementRecord>> listeners;

	// ~ constructor simplified for single parameter
    public MeasurementAlert(String tagSuffix,
							P measurement,
							String parameter,
							Drawable icon,
							@StringRes int titleRes,
							@StringRes int descrRes) {

		// The single-parameter form wraps the key in a list and delegates.
		this(tagSuffix, measurement, ObjectUtils.newArrayList(parameter), icon, titleRes, descrRes);
	}

	// ~ constructor
	public MeasurementAlert(String tagSuffix,
							P measurement,
							List<String> parameters,
							Drawable icon,
							@StringRes int titleRes,
							@StringRes int descrRes) {

		super(tagSuffix, icon, titleRes, descrRes);

		this.measurement = measurement;

		// initialize listeners
		this.listeners = new HashMap<>();
		for(String parameter : parameters) {

            // The method reference is created once and stored, so removeListener later receives
            // the same Consumer object that addListener got. A freshly evaluated
            // this::onMeasurement may be a different object. Duplicate keys collapse into one
            // entry.
            this.listeners.put(parameter, this::onMeasurement);
        }
	}

	@Override
    public void evaluate() {

		// add listeners
		if(this.isEnabled()) {

            // do listener-specific stuff
			ThreadHelper.runSafely(() -> {
				// The hook runs on every evaluate while enabled. It sits inside runSafely so that
				// a failing hook does not stop the listeners from being added.
				MeasurementAlert.this.onListenerAttached();

			}, null);

            Logger2.logObjects("upk >btw - added listener ");
			for(Map.Entry<String, Consumer<MeasurementRecord>> entry : this.listeners.entrySet()) {

				this.measurement.addListener(entry.getKey(), entry.getValue());
			}

			// category is tracked when listeners are added and subject when they are removed, each
			// only when non-null.
			if(category != null)
				Analytics2.trackName(category);
		}
		else { // remove listeners

			Logger2.logObjects("upk >btw - removed listener");
			for(Map.Entry<String, Consumer<MeasurementRecord>> entry : this.listeners.entrySet()) {

				this.measurement.removeListener(entry.getKey(), entry.getValue());
			}

			if(subject != null)
				Analytics2.trackName(subject);
		}
	}

	// ~ hook
	protected void onListenerAttached() {

		// The default hook only records an analytics name; subclasses that override it without
		// calling super skip this.
		Analytics2.trackName("PA_alert_customize_values");
	}
}
