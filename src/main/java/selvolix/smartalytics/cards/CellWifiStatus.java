/*
 * Turns the result of a web load test into a diagnosis for either cell data or Wi-Fi, depending on
 * which mode was set before the test. setMode must run first: it picks the handler that
 * onLoadTestFinished later calls once with the finished WebLoadTester. The handler writes its text
 * into the shared static summary field and then broadcasts a "showContentGenericAct"
 * GenericAction. That action's params hold only empty marker keys, such as which settings button
 * to show, and never the text itself. After one delivery the handler and mode are cleared, so the
 * next test needs a new setMode call.
 */
package selvolix.smartalytics.cards;

import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;

import selvolix.smartalytics.action.GenericAction;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.battery.SimSlotCollector;
import selvolix.smartalytics.battery.SimSlotCollector.SimSlot;
import selvolix.smartalytics.battery.WifiMeasurement;
import selvolix.smartalytics.charging.WebLoadTester;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.tool.models.StatusCode;

import java.util.List;
import java.util.Map;

import static selvolix.smartalytics.app2.UiUtils.getCharText;
import static selvolix.smartalytics.app2.UiUtils.getString2;
import static selvolix.smartalytics.core.ActivityLauncher.broadcastAction;
import static selvolix.smartalytics.core.ObjectUtils.callOrDefaultLogged;
import static selvolix.smartalytics.core.ObjectUtils.newHashMap;
import static selvolix.smartalytics.convert.Formats.formatWithDefaultLocale;
import static selvolix.smartalytics.convert.Parsers.parseDouble;

public class CellWifiStatus {

    private static int mode;

    /**
     * Mode 32 selects the cell handler, 16 selects Wi-Fi, and any other value installs ignore,
     * which uses up the next result with no output. Only the cell mode calls refreshParams on
     * SamplingManager; showCellStatus later reads getParameters().second from it.
     */
    public static void setMode(int mode) {
        CellWifiStatus.mode = mode;
        switch (mode) {
            case 32: callback = CellWifiStatus::showCellStatus; SamplingManager.getInstance().refreshParams(); break;
            case 16: callback = CellWifiStatus::showWifiStatus; break;
            default : callback = CellWifiStatus::ignore;
        }
    }
    public static int getMode() {
        return mode;
    }

    private static Consumer<WebLoadTester> callback;

    /**
     * Any value other than the exact string "YES", including null, counts as not connected.
     */
    public static boolean isWifiNotConnected() {
        return !"YES".equals(WifiMeasurement.getInstance().isNetworkConnected());
    }

    // hands the result to the callback chosen by setMode, only once
    public static void onLoadTestFinished(WebLoadTester tester) {
        // The handler is copied to a local first. After accept, callback is set to null and mode
        // to -1, so a second call does nothing until setMode runs again. Before the first setMode,
        // callback is null and the call is a no-op.
        Consumer<WebLoadTester> pending = callback;
        if (pending != null) {
            pending.accept(tester);
            callback = null;
            mode = -1;
        }
    }

    public static void showWifiStatus(WebLoadTester tester){

        WifiMeasurement wifiMeasurement = WifiMeasurement.getInstance();

        String ssid = wifiMeasurement.getSsid();
        // If the RSSI text can't be parsed, rssi falls back to 0. That value isn't below -75, so a
        // failed test then takes the connectivity branch.
        int rssi = callOrDefaultLogged(()->Integer.parseInt(wifiMeasurement.getRssi2()), 0);
        String speed = wifiMeasurement.getLinkSpeed();

        Map<String, String> cmdParams = null;
        List<Integer> issues = tester.errorCodes;

        String stats = formatWithDefaultLocale(getString2(StringRes2.internet_assist_wifi_stats_template), ssid, rssi, speed);
        if (issues == null || issues.isEmpty()) {

            // totalTime is divided by 1000.0 for the delay template, so 2350 is shown as 2.35.
            String formatDelay = formatWithDefaultLocale(getString2(StringRes2.internet_assist_load_delay_template), tester.totalTime / 1000.0);

            summary = new SpannableStringBuilder(getCharText(StringRes2.internet_assist_ok_summary_1)).append(' ')
                    .append(formatDelay).append(' ')
                    .append(getCharText(StringRes2.internet_assist_ok_summary_2))
                    .append(stats);
            cmdParams = newHashMap("textContent", "");

        } else {

            summary = new SpannableStringBuilder(getString2(StringRes2.internet_assist_wifi_failed_summary));
            // The failure text depends on state, checked in order: connected, then Wi-Fi enabled
            // but not connected, then disabled. Only the connected case reports signal level and
            // stats.
            if ("YES".equals(wifiMeasurement.isNetworkConnected())) {

                summary.append(getString2(StringRes2.signal_level)).append(" " + rssi).append(getString2(StringRes2.unit_decibel_milliwatt)).append("\n\n");
                // The signal threshold is -75: for example rssi -80 gives the low-signal advice,
                // while -60 gives the connectivity advice.
                if (rssi < -75) {
                    summary.append(getCharText(StringRes2.internet_assist_wifi_failed_low_signal_summary))
                            .append(stats).append(getCharText(StringRes2.internet_assist_wifi_failed_low_signal_advice));
                } else {
                    summary.append(getCharText(StringRes2.internet_assist_wifi_failed_connectivity_summary))
                            .append(stats).append(getCharText(StringRes2.internet_assist_wifi_failed_connectivity_advice));
                }

            } else if ("YES".equals(wifiMeasurement.isWifiEnabled())) {
                summary.append(getCharText(StringRes2.internet_assist_wifi_failed_enabled));
            } else {
                summary.append(getCharText(StringRes2.internet_assist_wifi_failed_disabled));
            }

            // The failure params add "showWifiSettingsButton" next to "textContent"; a successful
            // test sends "textContent" alone.
            cmdParams = newHashMap("textContent", "", "showWifiSettingsButton", "");
        }

        broadcastAction(new GenericAction("showContentGenericAct", cmdParams));

    }

    /**
     * Holds the text from the most recent show call and is overwritten by each one; readers get
     * whatever was written last.
     */
    public static SpannableStringBuilder summary;

    /**
     * Data counts as off unless the CODE_506 sample is exactly "YES".
     */
    public static boolean isCellDataOff() {
        return !"YES".equals(SamplingManager.getInstance().getSampleValue(StatusCode.CODE_506.getCode()));
    }

    public static void showCellStatus(WebLoadTester tester){

        Map<String, String> params = newHashMap("textContent", "");
        String signalReceptionRawLevel = SamplingManager.getInstance().getSampleValue(StatusCode.CODE_504.getCode());
        List<Integer> issues = tester.errorCodes;

        // Without error codes, the text combines the load delay with the network label, the raw
        // CODE_504 signal sample and the generation label from getCellGenerationLabel.
        if (issues == null || issues.isEmpty()) {

            String networkLabel = (String) SamplingManager.getInstance().getParameters().second;

            String templateString = getString2(StringRes2.internet_assist_load_delay_template);
            String formatDelay = formatWithDefaultLocale(templateString, tester.totalTime / 1000.0);
            templateString = getString2(StringRes2.internet_assist_cell_stats_template);
            String stats = formatWithDefaultLocale(templateString, networkLabel, signalReceptionRawLevel, getCellGenerationLabel());
            summary = new SpannableStringBuilder(getCharText(StringRes2.internet_assist_ok_summary_1)).append(' ')
                    .append(formatDelay).append(' ')
                    .append(getCharText(StringRes2.internet_assist_ok_summary_2))
                    .append(stats);
        } else {

            params = newHashMap("textContent", "");

            String isAirplaneEnabled = SimSlotCollector.getInstance().getAirplaneMode((SimSlot) null);
            String isDataEnabled = SamplingManager.getInstance().getSampleValue(StatusCode.CODE_506.getCode());
            // Airplane mode is checked before mobile data, so a device in airplane mode gets the
            // airplane text and "showAirplaneModeButton" and no SIM diagnosis. Data that isn't
            // "YES" falls through to the cell-off text with "showCellSettingsButton".
            if ("YES".equals(isAirplaneEnabled)) {

                summary = new SpannableStringBuilder(getCharText(StringRes2.internet_assist_cell_airplane));
                params.put("showAirplaneModeButton", "");
            }
            else if ("YES".equals(isDataEnabled)) {

                try {

                    // The value from getSampleRate is compared with TelephonyManager SIM state
                    // constants, and each state picks its own message. Values not listed get the
                    // unregistered text.
                    switch (SamplingManager.getSampleRate()) {

                        case TelephonyManager.SIM_STATE_ABSENT: summary = new SpannableStringBuilder(getCharText(StringRes2.internet_assist_cell_sim_1_absent));
                            break;
                        case TelephonyManager.SIM_STATE_PIN_REQUIRED: summary = new SpannableStringBuilder(getCharText(StringRes2.internet_assist_cell_sim_pin_req)); break;
                        case TelephonyManager.SIM_STATE_PUK_REQUIRED: summary = new SpannableStringBuilder(getCharText(StringRes2.internet_assist_cell_sim_puk_req)); break;
                        case TelephonyManager.SIM_STATE_NETWORK_LOCKED: summary = new SpannableStringBuilder(getCharText(StringRes2.internet_assist_cell_sim_locked)); break;

                        case TelephonyManager.SIM_STATE_READY:

                            // A signal sample that is null or not numeric parses to null, which
                            // gives the "signal not available" text.
                            Double rxLevel = callOrDefaultLogged(()->parseDouble(signalReceptionRawLevel), null);
                            if (rxLevel == null) {
                                summary = new SpannableStringBuilder(getString2(StringRes2.internet_assist_signal_not_available));
                            } else {

                                String templateString = getString2(StringRes2.internet_assist_signal_template);
                                String level = formatWithDefaultLocale(templateString, signalReceptionRawLevel);
                                if (rxLevel < -105) {
                                    summary = new SpannableStringBuilder(getCharText(StringRes2.internet_assist_cell_signal_weak_summary))
                                            .append(level).append(getCharText(StringRes2.internet_assist_cell_signal_weak_advice));
                                } else {
                                    summary = new SpannableStringBuilder(getCharText(StringRes2.internet_assist_cell_signal_good_summary))
                                            .append(level).append(getCharText(StringRes2.internet_assist_cell_signal_good_advice));
                                }

                                summary = new SpannableStringBuilder(formatWithDefaultLocale(templateString, signalReceptionRawLevel));
                            }
                            break;
                        case TelephonyManager.SIM_STATE_CARD_RESTRICTED: summary = new SpannableStringBuilder("Sim expirat");
                            break;
                        default: summary = new SpannableStringBuilder(getCharText(StringRes2.internet_assist_cell_sim_unregistered));
                            break;
                    }

                } catch (Throwable t) {
                    // If anything in the SIM branch throws, a MessageAction is broadcast instead.
                    // summary is then left holding whatever was last assigned, possibly the text
                    // of an earlier test, and the generic action is still sent below.
                    broadcastAction(new MessageAction("failed getting sim status: " + t));
                }

            } else {

                summary = new SpannableStringBuilder(getCharText(StringRes2.internet_assist_cell_off));
                params.put("showCellSettingsButton", "");
            }

        }

        broadcastAction(new GenericAction("showContentGenericAct", params));
    }

    /**
     * Maps the RAT category of the current network type: 1 to 2G, 2 to 3G, 3 to 4G and 4 to 5G.
     * Any other category leaves the label empty, so the stats template gets an empty generation
     * label.
     */
    public static String getCellGenerationLabel() {

        String label = "";
        switch (SimSlotCollector.getRatCategory(SimSlotCollector.getInstance().getCurrentNetworkType())) {
            case 1: label = getString2(StringRes2.cell_2g); break;
            case 2: label = getString2(StringRes2.cell_3g); break;
            case 3: label = getString2(StringRes2.cell_4g); break;
            case 4: label = getString2(StringRes2.cell_5g); break;
        }
        return label;
    }

    public static void ignore(WebLoadTester load) {}
}
