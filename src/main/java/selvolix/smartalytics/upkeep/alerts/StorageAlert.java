/*
 * Warns when free internal storage drops below one of two percentage thresholds. freePercent turns
 * each storage measurement into a percentage of the total. The result is checked against the low
 * threshold first and then the early one, and the first match decides the alert state and
 * notification text. The thresholds sit in config as doubles. bindExtras shows them as editable
 * rows, and onListenerAttached copies parsable row values back, so the rows must exist before the
 * listener is attached.
 */
package selvolix.smartalytics.upkeep.alerts;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.cards2.ConfigEditItem;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.convert.Parsers;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.battery.StorageMonitor;
import selvolix.smartalytics.tool.models.StatusCode;
import selvolix.smartalytics.tool.models.data.MeasurementRecord;
import io.selvolix.zinny.R;
import selvolix.smartalytics.alerts.AlertManager;
import selvolix.smartalytics.upkeepui.cards.DeviceWatcherCard;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/**
 *    ~ low free storage alert
 *
 */
public class StorageAlert extends MeasurementAlert<StorageMonitor> {

    public StorageAlert(String tagSuffix) {
        super(tagSuffix,
                StorageMonitor.getInstance(),
                StatusCode.CODE_216.getCode(),
                AppTheme.getTintedDrawable( R.drawable.ic_storage_load_v ),
                R.string.upkeep_title_common_alert,
                R.string.upkeep_alert_storage_description);

        // Defaults are 10 % free for the early warning and 5 % for the low one. The early value
        // must stay above the low one, because a reading under both only takes the low branch.
        this.config = loadConfig(new Pair<String, JsonElement>("earlyStorage", new JsonPrimitive(10.0)),
                                 new Pair<String, JsonElement>("lowStorage", new JsonPrimitive(5.0)));

        this.earlyColor = UiUtils.getColor(R.color.orange);
        this.lowColor = UiUtils.getColor(R.color.red);
    }

    protected ConfigEditItem earlyRow, lowRow;

    // ~ display
    protected int earlyColor, lowColor;

    @Override
    protected void bindExtras(DeviceWatcherCard card) {

        // early threshold
        earlyRow = new ConfigEditItem();
        // The rows start from the stored thresholds, read through the same helpers that
        // onMeasurement uses.
        earlyRow.bind(UiUtils.getString2(R.string.storage_early_warn),
                earlyThreshold(), "%" );

        earlyRow.valueEdit.setTextColor(this.earlyColor);
        earlyRow.valueText.setTextColor(this.earlyColor);

        // hook for saving changes
        earlyRow.listener = new ValueSaver(config, "earlyStorage", Integer::parseInt );
        card.detailsGroup.addView(earlyRow.getView());

        // low threshold
        lowRow = new ConfigEditItem();
        lowRow.bind(UiUtils.getString2(R.string.storage_low_warn), lowThreshold(), "%" );

        lowRow.valueEdit.setTextColor(this.lowColor);
        lowRow.valueText.setTextColor(this.lowColor);

        // ValueSaver parses edits with Integer::parseInt and stores them under the key that
        // lowThreshold reads.
        lowRow.listener = new ValueSaver(config, "lowStorage", Integer::parseInt );
        card.detailsGroup.addView(lowRow.getView());
    }

    @Override
    protected void onListenerAttached() {

        // Row text is parsed here as a double, so 7.5 is stored as 7.5. Text that fails to parse
        // resets the row to the stored threshold.
        Double t1created = ThreadHelper.callSafely(() -> Double.parseDouble( earlyRow.getValue()),
                                                            Logger2::logObjects);

        if(t1created != null) {

            config.put("earlyStorage", new JsonPrimitive(t1created));
        }
        else {

            earlyRow.valueEdit.setText(earlyThreshold()+"");
        }

        Double t2created = ThreadHelper.callSafely(() -> Double.parseDouble( lowRow.getValue()),
                                                                    Logger2::logObjects);
        if(t2created != null) {

            config.put("lowStorage", new JsonPrimitive(t2created));
        }
        else {

            lowRow.valueEdit.setText(lowThreshold()+"");
        }

        Logger2.logObjects("upk >btw - updated watcher config [t1, t2]: ", t1created, " ", t2created);
    }

    Double earlyThreshold() {
        // The lookup runs inside callSafely, with failures logged through Logger2::logObjects.
        return ThreadHelper.callSafely(() -> this.config.get("earlyStorage").getAsDouble(), Logger2::logObjects);
    }

    Double lowThreshold() {
        return ThreadHelper.callSafely(() -> this.config.get("lowStorage").getAsDouble(), Logger2::logObjects);
    }

    // ~ decode measurement, send notification if needed
    @Override
    public void onMeasurement(MeasurementRecord data) {

        // The whole evaluation runs inside runSafely, with failures handed to Logger2::logObjects.
        // A null free percentage or threshold throws on unboxing in the comparisons and ends the
        // run there.
        ThreadHelper.runSafely( () -> {

            // compute free storage
            Double storageFree = freePercent(data);

            Logger2.logObjects("upk >fsw - free storage: ", storageFree, " %");

            // update status
            this.setState((byte) 1);

            // The state is reset to 1 on each reading before the thresholds may raise it.
            String notifyText = null;

            // notify if needed
            // - low storage alert
            if(storageFree < lowThreshold()) {

                // Low branch: 4.25 % free against the default 5 % sets state 127, and the early
                // check is skipped.
                notifyText = "Low storage : " + Formats.formatDoubleFixed(storageFree, 2) + " % free";
                this.setState((byte) 127);
            }
            // - early alert
            else if(storageFree < earlyThreshold()) {

                // The early branch is reached only when the low check fails. For example, 7.5 %
                // free against the default 10 % gives state 31.
                notifyText = "Low storage : " + Formats.formatDoubleFixed(storageFree, 2) + " % free";
                this.setState((byte) 31);
            }

            // State changes apply even when isNotifDue suppresses the notification.
            if(notifyText != null && isNotifDue()) {

                final String nt = notifyText;
                AlertManager.buildAlertNotification(this, R.drawable.ic_close_32,
                                                    builder -> showNotification(builder, nt) );
            }

        }, Logger2::logObjects );
    }

    // ~ free storage as percent of the total
    Double freePercent(MeasurementRecord data) {

        // The parsed available value is divided by getTotalInternalMb in floating point. 4096
        // available out of 65536 gives 6.25, not below the default low of 5 but below the early
        // 10. A zero total gives Infinity or NaN, and neither is below any threshold.
        Double available = Parsers.parseDouble(data.getParameterValue());
        int total = StorageMonitor.getTotalInternalMb();

        return available / total * 100;
    }
}
