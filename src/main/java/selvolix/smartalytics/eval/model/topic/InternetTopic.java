/*
 * Internet topic: seventeen detail card keys, two section headings, the internet evals, and event
 * ids. Static helpers read sampled values from SamplingManager by StatusCode and turn them into
 * display text or numbers. Failed lookups and parses become "N/A", the unknown-SIM text, or a
 * partial or zero traffic total.
 */
package selvolix.smartalytics.eval.model.topic;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import selvolix.smartalytics.evaluation.DrawableRes2;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.cards.EvaluationRegistry;
import selvolix.smartalytics.cards.SamplingManager;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.core.net.NetworkStatus;
import selvolix.smartalytics.telephony.CarrierLookup;
import selvolix.smartalytics.battery.SimSlotCollector;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.theme3.CardStyle;
import selvolix.smartalytics.app2.items.model.DynamicItem;
import selvolix.smartalytics.tool.models.StatusCode;

public class InternetTopic extends DeviceTopic {

    DynamicItem ispCard;

	public InternetTopic(CardStyle cardTheme) {
		super(cardTheme);

        initDetailCards("Current connection", "Internet Provider", "Wifi on",
                "Wifi speed", "Wifi name", "Signal level", "Wifi Type",
                "Wifi radio band", "Airplane mode", "Sim status",
                "Operator name", "Radio type",
                "Cellular signal", "Radio settings", "Internet service setting",
                "Roaming", "Traffic");

        // Keys 2 and 10 are the positions of "Wifi on" and "Operator name" in the key list above.
        detailHeadings.put(2, UiUtils.getString2(StringRes2.wifi));
        detailHeadings.put(10, UiUtils.getString2(StringRes2.cell_sim_1));

		setupEvals(EvaluationRegistry.internetCategory().items);

        nameStrId = StringRes2.topic_internet;
        eventId = "view_ps_internet";
        runEvalsEventId = "click_run_int_test_set";
        headerDrwId = DrawableRes2.ic_topic_internet;
	}

    /**
     * Looks up the carrier from the sampled MCC and MNC. Returns "N/A" if either sample is "N/A",
     * if the lookup gives null, or if anything throws.
     */
    public static String getCarrierName() {
        String carrierName = "N/A";

        try {
            String mcc = SamplingManager.getInstance().getSampleValue(StatusCode.CODE_507.getCode());
            String mnc = SamplingManager.getInstance().getSampleValue(StatusCode.CODE_508.getCode());

            if ("N/A".equals(mcc) || "N/A".equals(mnc))
                return "N/A";

            String carrier = CarrierLookup.lookupCarrier(mcc, mnc);
            if (carrier != null)
                carrierName = carrier;
        }
        catch (Throwable t) {
            Logger2.logWithCause(">intrtp get carrier threw ", t);
            return "N/A";
        }

        return carrierName;
    }

	/**
	 * Maps TelephonyManager SIM states to localized text; SIM_STATE_UNKNOWN and every unlisted
	 * state fall through to the unknown text.
	 */
	public static String formatSimStatus(int state) {
        switch(state) {
            case TelephonyManager.SIM_STATE_ABSENT:
                return UiUtils.getString2(StringRes2.sim_not_present);
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                return UiUtils.getString2(StringRes2.sim_net_locked);
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                return UiUtils.getString2(StringRes2.sim_needs_pin);
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                return UiUtils.getString2(StringRes2.sim_needs_puk);
            case TelephonyManager.SIM_STATE_READY:
                return UiUtils.getString2(StringRes2.sim_ready);
            case TelephonyManager.SIM_STATE_UNKNOWN:
            default:
                return UiUtils.getString2(StringRes2.sim_unknown);
        }
    }

    public static String getSimStatusText() {
        // Uses 0 as the fallback. That value equals SIM_STATE_UNKNOWN, so an unreadable sample
        // shows the unknown text.
        int state = ObjectUtils.callOrDefault(
                () -> Integer.parseInt(
                        SamplingManager.getInstance()
                                .getSampleValue(StatusCode.CODE_501.getCode())),
                0);

        return formatSimStatus(state);
    }

    public static long getTotalMobileTraffic() {
        // Adds the two sampled traffic counters. If the second fails to parse, the first is kept:
        // "100" and "N/A" give 100. If the first fails, the result is 0.
        long total = 0;

        try {
            total += Long.parseLong(
                    SamplingManager.getInstance().getSampleValue(StatusCode.CODE_530.getCode())
            );
            total += Long.parseLong(
                    SamplingManager.getInstance().getSampleValue(StatusCode.CODE_531.getCode())
            );
        }
        catch (Throwable t) {

        }

        return total;
    }

    /**
     * On mobile, returns the generation name of the first SIM slot's network type; otherwise
     * returns the platform type name. A null network info, an empty slot list or any other
     * throwable leaves "N/A".
     */
    public static String detectConnection() {
        String netType = "N/A";

        try {
            NetworkInfo info = NetworkStatus.getActiveNetworkInfo();

            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                SimSlotCollector slotCol = SimSlotCollector.getInstance();
                slotCol.refreshSlots();

                netType = SimSlotCollector.getGenerationName(
                        slotCol.getSlotNetworkType((SimSlotCollector.SimSlot) slotCol.getSlotList().get(0))
                );
            }
            else {
                netType = info.getTypeName();
            }
        }
        catch (Throwable t) {

        }

        return netType;
    }

}
