package selvolix.smartalytics.alerts;

import selvolix.smartalytics.upkeepui.cards.CardViewHolder;

/**
 * Binds an alert card and raises the alert from a datum of type D.
 */
public interface AlertWatcher<D, H extends CardViewHolder> extends ViewBinder<H> {
	/** @param datum data to be used for triggering the alert */
	void onMeasurement(D datum);

	/** Called by {@link AlertManager#buildAlertNotification} upon building its notification. */
	void reset();
}
