/*
 * Measures how fast the battery charges over a ten-minute sampling window and shows the result
 * next to the three most recent saved runs. attach builds the screen, loads history on a thread
 * pool and wires the start button to startSampling. startSampling checks the charger and charge
 * level, shows the chart, takes a wake lock and starts updateProgress. updateProgress re-runs
 * itself every 500 ms through scheduleUpdate until the window ends or a result exists, then
 * computeSpeed fetches a server estimate, computes percent per hour, shows and persists it. All
 * steps share the runner's level, clock and status fields, and close or finishSession report the
 * stored status code.
 */
package selvolix.smartalytics.autonomy;

import android.content.Context;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.files.FileOps;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.core.convert.time.TimeUtils;
import selvolix.smartalytics.battery.BatteryStats;
import selvolix.smartalytics.time.Converters;
import selvolix.smartalytics.eval.model.net.ChargingSpeedReqData;
import selvolix.smartalytics.eval.model.net.ChargingSpeedResponse;
import selvolix.smartalytics.evaluation.Dimens;
import selvolix.smartalytics.evaluation.EvalPresenter;
import selvolix.smartalytics.evaluation.IdRes;
import selvolix.smartalytics.evaluation.ManagedEvaluation;
import selvolix.smartalytics.evaluation.StringRes;
import selvolix.smartalytics.evalclient.EvalApiClient;
import selvolix.smartalytics.evaluation.view.ActivityHolder;
import selvolix.smartalytics.charging.BatteryHistoryView;
import selvolix.smartalytics.charging.ChargingScreen;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.app2.items.KeyValue;
import selvolix.smartalytics.app2.items.ViewSlot;
import selvolix.smartalytics.theme3.AppTheme;

import com.google.gson.JsonArray;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListMap;

public class ChargingSpeedTest extends ManagedEvaluation<String, ChargingSpeedTest.ChargingSpeedRunner> {

    public ChargingSpeedTest() {
        super(10413);
        presenter = new ChargingSpeedRunner(this);
    }

    @Override
    public void configure(Map<String, ?> cfg) {
        super.configure(cfg);
        // Assigned after super.configure, so it replaces any configured timeout; 672000 ms equals
        // the 600 s sampling window plus the 72 s margin the wake lock gets.
        timeoutMs = 672000L;
    }

    @Override
    public boolean isApplicable(@NonNull Context context) {
        return true;
    }

    /**
     * Holds the sampling state for one run; the UI calls attach first, then startSampling from the
     * start button, and the rest is driven by posted callbacks.
     */
    class ChargingSpeedRunner extends EvalPresenter<ChargingSpeedTest, Void> {

        protected BatteryStats batteryInfo;
        protected PowerManager.WakeLock wakeLock;
        protected PowerManager powerManager;

        /**
         * startLevel stays 0 until the level first rises above initialLevel; requestSpeedEstimate
         * treats 0 in startLevel or endLevel as unset.
         */
        protected int endLevel, initialLevel, startLevel, lastLevel;
        /**
         * Read from SystemClock.elapsedRealtime, so the window is not shifted by wall-clock
         * changes; the wall-time pair below is what goes to the server.
         */
        protected long startMillis, endMillis;
        protected long startWallTimeMillis, endWallTimeMillis;
        /**
         * Bound the interval the speed is divided by, so time spent before the first level
         * increase is excluded.
         */
        protected long firstLevelChangeMillis, lastSampleMillis;
        protected long durationMillis;
        protected double chargingSpeed;
        private ChargingScreen chart;
        /**
         * Sample list created in startSampling, filled by recordSampleDetails and written to disk
         * by computeSpeed.
         */
        private JsonArray evalResult;
        private boolean chartEnabled;

        // History Files
        private File resultsDir;
        /**
         * Keys of every history view published to the screen, so startSampling can replace each
         * with an empty slot.
         */
        private List<String> historyFiles;

        /**
         * Fills unset levels before building the request: with no rise seen, startLevel falls back
         * to initialLevel. The call may return null, which computeSpeed absorbs through its -1
         * defaults.
         */
        @Nullable
        ChargingSpeedResponse requestSpeedEstimate() {
            if (startLevel == 0) {
                startLevel = initialLevel;
            }
            if (endLevel == 0) {
                endLevel = lastLevel;
                // Derives the end wall time from the monotonic span, e.g. a start of T plus 600000
                // ms elapsed gives T + 600000.
                endWallTimeMillis = startWallTimeMillis + (endMillis - startMillis);
            }

            ChargingSpeedReqData reqData = new ChargingSpeedReqData(
                    startLevel, endLevel, startWallTimeMillis, endWallTimeMillis);
            return EvalApiClient.postChargingSpeed(reqData);
        }

        boolean isSampling() {
            return !ChargingSpeedTest.this.hasResult() && SystemClock.elapsedRealtime() < endMillis;
        }

        @Override
        public void close() {
            // With a status code set, runCheck reports the level gain; with none (sampling never
            // finished), the evaluation completes with "6" and an empty map.
            if (evaluation != null)
                if (statusCode != null) {
                    runCheck();
                } else {
                    evaluation.completeWithMap("6", Collections.EMPTY_MAP);
                }

            shutdown();
        }

        public ChargingSpeedRunner(ChargingSpeedTest evaluation) {
            super(evaluation);

            BatteryManager bm = (BatteryManager) Session.getSystemService(Context.BATTERY_SERVICE);
            powerManager = (PowerManager) Session.getSystemService(Context.POWER_SERVICE);
            batteryInfo = BatteryStats.getInstance();

            // 600 s sampling window; startSampling derives endMillis and the wake lock length from
            // it.
            durationMillis = 600 * 1000;

            // Directory holding one persisted file per finished run; loadHistory reads it back by
            // modification time.
            resultsDir = FileOps.internalFile("chgres");
            historyFiles = new Vector<>();
        }

        void computeSpeed() {
            try {

                // Unset start and end levels are filled in here, before chargingSpeed is computed
                // from them.
                final ChargingSpeedResponse response = requestSpeedEstimate();

                // percent gained per hour
                chargingSpeed = ObjectUtils.callOrDefaultLogged(() -> 3600.0 * (endLevel - startLevel) / ((lastSampleMillis - firstLevelChangeMillis) / 1000L), 0.0);
                // -1 marks a value the server response could not supply. The speed just computed
                // is 3600 × level gain ÷ seconds between first change and last sample, e.g. 40 →
                // 46 % over 600 s gives 3600 × 6 / 600 = 36 % per hour; if that computation
                // throws, it falls back to 0.0.
                float percent = ObjectUtils.callOrDefaultLogged(() -> response.getPercent(), -1f);
                float chargingSpeedPerModel = ObjectUtils.callOrDefaultLogged(() -> response.getChargingSpeedPerModel(), -1f);
                // The chart is a view, so results are drawn on the main thread; errors there are
                // only logged.
                ThreadHelper.runOnMainThread(() -> ThreadHelper.runSafely((ThrowingRunnable) () -> chart.showResults(percent, (float) chargingSpeed, chargingSpeedPerModel), error -> Logger2.log(error)));

                // Written after the results are shown, so a failed write leaves the display
                // intact.
                BatteryDataUtils.persistRecords(resultsDir, evalResult, startWallTimeMillis, chargingSpeed, chargingSpeedPerModel, percent);

            } catch (Throwable e) {
                Logger2.log(">chgspdeval threw ", e);
            } finally {
                // Runs even when the estimate or persistence throws, so the start button always
                // turns into a close button that ends the session.
                ThreadHelper.runOnMainThread(() -> ThreadHelper.runSafely((ThrowingRunnable) () -> {
                    resultSink.accept(new KeyValue<>("prsEnableStartBtn", (View.OnClickListener) v -> finishSession()));
                    resultSink.accept(new KeyValue<>("prsChangeStartBtnText", UiUtils.getString(StringRes.close)));
                }, error -> Logger2.log(error)));

                // Status "1" is set even after a failure inside the try, and the session finishes
                // by itself 60 s later if the user does not close it.
                statusCode = "1";
                ThreadHelper.postDelayed(this::finishSession, 60000L);
            }
        }

        void startSampling() {
            // Back press routes through close, so leaving early still completes the evaluation.
            resultSink.accept(new KeyValue<>("prsBackPressCallback", (Runnable) this::close));

            BatteryStats bi = BatteryStats.getInstance();
            // Sampling is refused without a charger; the user gets a message and nothing else
            // changes.
            if (!bi.isPlugged()) {
                ActivityLauncher.broadcastAction(new MessageAction(UiUtils.getString(StringRes.battery_charging_speed_error_not_charging)));
                return;
            }

            initialLevel = ObjectUtils.callOrDefaultLogged(() -> batteryInfo.getChargePercent(), 0);
            // Only levels 20 to 80 inclusive are accepted, e.g. 19 or 81 are rejected with a
            // message.
            if (initialLevel < 20 || initialLevel > 80) {
                ActivityLauncher.broadcastAction(new MessageAction(UiUtils.getString(StringRes.battery_charging_speed_error_charge_level)));
                return;
            }

            // config chart

            resultSink.accept(new KeyValue<>("durationCfg", new ViewSlot<>(null, null, IdRes.content_group)));
            // Clears the history header and then every history view published in attach and
            // loadHistory, freeing the content area for the chart.
            resultSink.accept(new KeyValue<>("historyText", null));
            for (String key : historyFiles) {
                resultSink.accept(new KeyValue<>(key, new ViewSlot<>(null, null, IdRes.content_group)));
            }

            // Disabled so a second tap cannot start a parallel run.
            resultSink.accept(new KeyValue<>("prsDisableStartBtn", null));
            chart = new ChargingScreen();
            chart.active = chartEnabled;
            // The cast applies before the division, giving 600 seconds as the chart length.
            chart.setData((int) durationMillis / 1000, null, null, null, null, null);
            LinearLayout.LayoutParams lp = ViewFactory.createLinearLayoutParams(-1, -2);
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            ViewSlot<View, LinearLayout.LayoutParams> slot = new ViewSlot<>(chart.getView(), lp, IdRes.relative_group);
            resultSink.accept(new KeyValue<>("cfgChart", slot));
            // The window starts after the chart exists, because updateProgress writes to
            // chart.timeText.
            startMillis = SystemClock.elapsedRealtime();
            endMillis = startMillis + durationMillis;
            startWallTimeMillis = System.currentTimeMillis();
            // The wake lock keeps the screen on for the window plus 72 s; failure to acquire it is
            // only logged and sampling continues.
            ThreadHelper.runSafely((ThrowingRunnable) () -> {
                wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "zinny::chgEval");
                wakeLock.acquire(durationMillis + 72000L);
            }, error -> Logger2.log(error));

            evalResult = new JsonArray();

            publish("prsDescription", UiUtils.getString(StringRes.battery_charging_speed_hint));
            // First sample taken immediately; later ones come through scheduleUpdate.
            updateProgress();
        }

        void finishSession() {
            // Reports whatever statusCode holds at call time, which is "1" after computeSpeed or
            // "2" after unplugging.
            onStatus(statusCode);
        }

        void scheduleUpdate() {
            // Keeps the 500 ms loop going while sampling; once the window ends with no result,
            // computeSpeed runs off the main thread because it makes a network call.
            if (isSampling())
                ThreadHelper.postDelayed(this::updateProgress, 500L);
            else if (ChargingSpeedTest.this.result == null) {
                ThreadHelper.executeOnThreadPool(this::computeSpeed);
            } else
                Logger2.log(">chgass chg stopped status: ", ChargingSpeedTest.this.result.getResultStatus(), " - ",
                        ChargingSpeedTest.this.result.getErrorMsg());
        }

        void loadHistory() {
            try {
                List<File> resultFiles = new Vector<>();
                // A missing directory leaves resultFiles empty, which shows the no-results text.
                if (resultsDir.exists() && resultsDir.isDirectory()) {

                    // Files are keyed by modification time, so a file with the same time as one
                    // already added replaces it in the map.
                    ConcurrentSkipListMap<Long, File> fileMap = new ConcurrentSkipListMap<>();
                    for (File f : resultsDir.listFiles())
                        fileMap.put(f.lastModified(), f);

                    // keep the three most recent result files
                    Iterator<Long> iter = fileMap.descendingKeySet().iterator();
                    int i = 0;
                    while (iter.hasNext()) {
                        File f = fileMap.get(iter.next());
                        if (i < 3)
                            resultFiles.add(f);
                        ++i;
                    }
                }
                // Views are built on the main thread; the file scan above runs on the thread pool
                // started in attach.
                ThreadHelper.runOnMainThread(() -> {
                    if (resultFiles.isEmpty()) {
                        resultSink.accept(new KeyValue<>("historyText", UiUtils.getString(StringRes.no_results)));
                    } else {
                        int k = 0;
                        for (File f : resultFiles) {
                            BatteryHistoryView stats = new BatteryHistoryView(f, true);
                            BatteryDataUtils.showSummary(stats);
                            LinearLayout.LayoutParams lp = ViewFactory.createLinearLayoutParams(-1, -2);
                            lp.topMargin = UiUtils.getDimensionPixelSize(Dimens.margin_medium);
                            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                            // Keys run historyText0, historyText1, historyText2 so each run gets
                            // its own slot and is recorded for later clearing.
                            KeyValue<ViewSlot<View, LinearLayout.LayoutParams>> entry = new KeyValue<>("historyText" + k,
                                    new ViewSlot<>(stats.getView(), lp, IdRes.content_group));
                            historyFiles.add(entry.getKey());
                            resultSink.accept(entry);
                            ++k;
                        }
                    }
                });
            } catch (Throwable e) {
                Logger2.log(">dschass history threw", e);
                e.printStackTrace();
            }
        }

        void updateProgress() {

            // Each tick first checks that the charger is still connected; unplugging ends the
            // evaluation with status "2".
            if (BatteryStats.getInstance().isPlugged()) {
                long currentMillis = SystemClock.elapsedRealtime();

                int level = batteryInfo.getChargePercent();

                float voltage = ObjectUtils.callOrDefaultLogged(() -> Converters.parseFloat(batteryInfo.getVoltageText()), 0f);
                float current = ObjectUtils.callOrDefaultLogged(() -> Converters.parseFloat(batteryInfo.getCurrentText()) / 1000000f, 0f);
                float temperature = ObjectUtils.callOrDefaultLogged(() -> Converters.parseFloat(batteryInfo.getTemperatureText()), 0f);

                // The first reading above initialLevel sets the start point and resets the start
                // wall time, e.g. 40 % initially and 41 % at 95 s starts measuring at 95 s.
                if (startLevel == 0 && level > initialLevel) {
                    startLevel = level;
                    firstLevelChangeMillis = currentMillis;
                    startWallTimeMillis = System.currentTimeMillis();
                }
                // Overwritten every tick, so after the loop these hold the last reading.
                lastLevel = level;
                endLevel = level;
                lastSampleMillis = currentMillis;
                endWallTimeMillis = System.currentTimeMillis();

                long elapsedMillis = TimeUtils.elapsedSince(startMillis);
                // Elapsed time is passed in whole seconds; errors in the sample handler are logged
                // and do not stop the loop.
                ThreadHelper.runSafely(new DischargeSampleRunnable(this, elapsedMillis / 1000, level, voltage, current, temperature), error -> Logger2.log(error));

                long remainingMillis = endMillis - currentMillis;

                // current was divided by 1000000 when read and is multiplied by 1000 here for the
                // mA label.
                StringBuilder statsText = new StringBuilder("Battery level: ").append(level).append(" %\n").append("Voltage:").append(voltage).append(" V\n").append("Temperature: ").append(temperature).append(" C\n").append("Current: ").append((current) * 1000).append(" mA");

                // Splits the remaining time, e.g. 125000 ms gives 2 minutes, 5000 ms left, 5
                // seconds, shown as "02:05".
                int minutes = (int) (remainingMillis / 60000);
                remainingMillis -= minutes * 60000;
                int seconds = (int) (remainingMillis / 1000);
                String remainingText = UiUtils.getString(StringRes.remaining_time) + " " + String.format("%02d:%02d", minutes, seconds);
                chart.timeText.setText(remainingText);

            } else {
                statusCode = "2";
                ChargingSpeedTest.this.completeWithStatus(statusCode, "UnfavorableEnvironment", UiUtils.getString(StringRes.error_charger_disconnected));
                ThreadHelper.runOnMainThread(() -> onStatus(statusCode));
            }

            // Called on both branches; after an unplug, the branch taken depends on the
            // evaluation's result state.
            scheduleUpdate();
        }

        @Override
        public void attach(Context context, ActivityHolder<KeyValue, ?> ach) {
            super.attach(context, ach);

            // Sets up the screen before any sampling: title, instructions, history header and
            // start button.
            publishStatus();
            resultSink.accept(new KeyValue<>("prsCenterContentDisable", ""));
            publish("prsTitle", UiUtils.getString(StringRes.battery_charging_speed_eval));
            publish("prsDescription", UiUtils.getString(StringRes.battery_charging_speed_instruction));

            TextView historyHint = ViewFactory.createTextView(UiUtils.getString(StringRes.test_history), UiUtils.getDimensionPixelSize(Dimens.text_normal), AppTheme.getTextColor());
            historyHint.setPadding(0, UiUtils.getDimensionPixelSize(Dimens.margin_medium), 0, 0);
            resultSink.accept(new KeyValue<>("historyText", historyHint));
            // Recorded so startSampling also clears the header view.
            historyFiles.add("historyText");
            ThreadHelper.executeOnThreadPool(this::loadHistory);

            resultSink.accept(new KeyValue<>("prsEnableStartBtn", (View.OnClickListener) v -> startSampling()));
        }

        @Override
        protected void reset() {
            super.reset();
            // runSafely absorbs the failure when no wake lock was ever acquired, e.g. reset before
            // startSampling.
            ThreadHelper.runSafely((ThrowingRunnable) () -> {
                wakeLock.release();
                wakeLock = null;
            }, error -> Logger2.log(error));
        }

        @Override
        protected void runCheck() {
            // RawValue is the gain from the first reading, e.g. 40 → 46 % gives 6.
            ChargingSpeedTest.this.completeWithMap(statusCode, ObjectUtils.newHashMap("RawValue", lastLevel - initialLevel));
        }

        public void recordSample(long time, int level, float voltage, float current, float temperature) throws Throwable {
            // Values are rounded with ObjectUtils.roundTo using 1, 1 and 0 as its second argument
            // before they reach the chart and stored samples.
            recordSampleDetails(time, level, ObjectUtils.roundTo(voltage, 1), ObjectUtils.roundTo(current, 1), ObjectUtils.roundTo(temperature, 0));
        }

        /**
         * Feeds the same values to the live chart and to evalResult, so the display and the stored
         * record match.
         */
        void recordSampleDetails(long time, double level, double voltage, double current, double temperature) {
            chart.addSample(time, level, voltage, current, temperature);
            BatteryDataUtils.addSample(evalResult, time, level, voltage, current, temperature);
        }
    }

}
