/*
 * Checks internet reachability by pinging a fixed set of hosts whenever the watched parameter
 * reports a measurement. onMeasurement hands a fresh PingRunner to the thread pool. The runner
 * tries the hosts over several rounds and stops as soon as enough pings succeed. Otherwise it
 * posts notifyOffline to the main thread, which notifies when due and sets the alert state.
 * bindExtras adds a diagnostic label that, when tapped, lists every known network with its
 * subtype, connection flag and detailed state.
 */
package selvolix.smartalytics.upkeep.alerts;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.widget.TextView;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.battery.IspProvider;
import selvolix.smartalytics.tool.core.monitor.DeviceMonitorService;
import selvolix.smartalytics.tool.models.StatusCode;
import selvolix.smartalytics.tool.models.data.MeasurementRecord;
import io.selvolix.zinny.R;
import selvolix.smartalytics.alerts.AlertManager;
import selvolix.smartalytics.upkeep.model.WorkerConfig;
import selvolix.smartalytics.upkeepui.cards.DeviceWatcherCard;

import java.util.List;

/**
 *    ~ ISP connectivity checker
 *
 */
public class ConnectivityAlert extends MeasurementAlert<IspProvider> {

    public ConnectivityAlert(String tagSuffix) {
        super(tagSuffix,
                IspProvider.getInstance(),
                StatusCode.CODE_410.getCode(),
                AppTheme.getTintedDrawable( R.drawable.ic_cell_signal_v ),
                R.string.upkeep_title_common_alert,
                R.string.upkeep_alert_internet_description);

        // No stored thresholds here: loadConfig reads back only the saved enabled flag.
        this.config = loadConfig();

        // The size of this list feeds the success quota in PingRunner.runPings, so adding hosts
        // raises the number of successful pings needed.
        this.hosts = ObjectUtils.newArrayList(
                "www.google.com",
                "8.8.8.8",
                "www.facebook.com",
                "208.67.222.222", // opendns
                "1.1.1.1");       // cloudflare
    }

    // ~ hosts to ping
    List<String> hosts;

    @Override
    protected void bindExtras(DeviceWatcherCard card) {

        Integer textSize = UiUtils.getDimensionPixelSize2(R.dimen.alert_cfg_text);
        Integer textColor = Color.BLACK;

        // Tapping this label fills the empty text view added below it; nothing is listed until the
        // first tap.
        TextView labelSensors = ViewFactory.createTextView("Check VPNs",
                                                            textSize,
                                                            textColor);
        card.detailsGroup.addView( labelSensors,
                            ViewFactory.createLayoutParams(MATCH_PARENT,
                                                                WRAP_CONTENT) );

        // display networks
        TextView sensors_data = ViewFactory.createTextView("",
                                                            UiUtils.getDimensionPixelSize2(R.dimen.alert_cfg_text),
                                                            textColor);

        card.detailsGroup.addView( sensors_data,
                            ViewFactory.createLayoutParams(MATCH_PARENT,
                                                                WRAP_CONTENT) );
        labelSensors.setOnClickListener(x -> {

            // The text is rebuilt from scratch on every tap, one line per network.
            List<Network> allNets = DeviceMonitorService.getAllNetworks();

            // all networks
            ConnectivityManager connManager = (ConnectivityManager) Session.getSystemService(Context.CONNECTIVITY_SERVICE);
            StringBuilder sb = new StringBuilder();

            for(Network net : allNets) {

                sb.append("*" + net.toString());
                NetworkInfo info = connManager.getNetworkInfo(net);
                // Each line holds the network's string form, its subtype name and whether it is
                // connected, followed by its detailed state.
                sb.append( info.getSubtypeName() ).append( info.isConnected() ? " connected " : " disconnected").append(" / ");

                NetworkInfo.DetailedState state = info.getDetailedState();
                sb.append( state.toString()).append("\n");
            }
            sensors_data.setText(sb.toString());
        });
    }

    /**
     * Runs on the main thread. The state is set to 127 even when isNotifDue holds back the
     * notification.
     */
    void notifyOffline() {

        final String txt = UiUtils.getString2(R.string.upkeep_alert_internet_notif_title);

        if(isNotifDue())
            AlertManager.buildAlertNotification(this,
                                                R.drawable.ic_close_32,
                                                builder -> showNotification(builder, txt));

        this.setState((byte) 127);
    }

    class PingRunner {

        public PingRunner(int pings) {

            pingCount = pings;
        }

        /**
         * These counters belong to the runner, and each measurement creates a new runner, so
         * successCount starts at zero every time.
         */
        int successCount, pingCount;

        void runPings() {

            boolean connected = false;

            // Success quota: with five hosts and five rounds, 5 * 5 / 10 + 1 = 3 under integer
            // division. Three successful pings out of up to 25 attempts count as online.
            int required_min = hosts.size() * pingCount / 10 + 1;

            Logger2.logObjects("upk > icw - doing pings / min ", required_min);

            // The label lets the inner loop leave both loops once the quota is met, skipping the
            // remaining hosts and rounds.
            retry:
            for(int i = 0; i < pingCount; i++) {

                for (String host : hosts) {

                    // Pings run one after another on the pool thread, each passing 128L to
                    // pingHost.
                    connected = IspProvider.getInstance().pingHost(host, 128L);
                    Logger2.logObjects("upk > icw - #", i, (connected ? " pinged " : " failed pinging "), host);

                    if (connected && ++successCount >= required_min) {

                        break retry;
                    }
                }
            }

            // Offline is reported only when the quota was still unmet after all attempts made.
            if(successCount < required_min) {

                ThreadHelper.runOnMainThread(ConnectivityAlert.this::notifyOffline);
            }

            // The state is set back to 1 after every run, whatever the outcome.
            ConnectivityAlert.this.setState((byte) 1);
        }
    }

    // ~ show iff ISP offline
    @Override
    public void onMeasurement(MeasurementRecord data) {

        // Ping work is moved off the calling thread, and each measurement starts its own runner
        // with five rounds.
        ThreadHelper.executeOnThreadPool(new PingRunner(5)::runPings );
    }

}
