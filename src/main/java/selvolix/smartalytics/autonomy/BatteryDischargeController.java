/*
 * Runs a timed battery drain test. startTest checks that the device is unplugged and that its
 * charge is between 20 and 90 percent. It then raises screen brightness, shows a rendering screen
 * and schedules CPU-busy loops. updateStatus samples the battery every 500 ms through scheduleNext
 * until the end time passes or a result exists. After that, computeResult runs on a pool thread:
 * it derives a rate of charge change per hour, posts the start and end levels and times through
 * EvalApiClient, shows the response and saves the recorded samples to a history folder. The level
 * and time fields are shared state: updateStatus writes them, and computeResult and runCheck read
 * them.
 */
package selvolix.smartalytics.autonomy;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.action.OverlayAction;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.core.convert.time.TimeUtils;
import selvolix.smartalytics.device.SystemSettings;
import selvolix.smartalytics.core.files.FileOps;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.permissions.PermissionUtils;
import selvolix.smartalytics.eval.model.net.BatteryDischargeReqData;
import selvolix.smartalytics.eval.model.net.BatteryDischargeResponse;
import selvolix.smartalytics.evaluation.Dimens;
import selvolix.smartalytics.evaluation.EvalPresenter;
import selvolix.smartalytics.evaluation.IdRes2;
import selvolix.smartalytics.evaluation.ManagedEvaluation;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.evalclient.EvalApiClient;
import selvolix.smartalytics.evaluation.view.ActivityHolder;
import selvolix.smartalytics.charging.BatteryHistoryView;
import selvolix.smartalytics.charging.DischargingSpeedScreen;
import selvolix.smartalytics.battery.BatteryStats;
import selvolix.smartalytics.battery.DeviceInfo;
import selvolix.smartalytics.time.Converters;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.app2.items.KeyValue;
import selvolix.smartalytics.app2.items.ViewSlot;
import selvolix.smartalytics.theme3.AppTheme;

import com.google.gson.JsonArray;

import java.io.File;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Battery Discharge.
 */
public class BatteryDischargeController extends ManagedEvaluation<String, BatteryDischargeController.BatteryDischargeTask> {

    public BatteryDischargeController() {
        super(10412);
        this.presenter = new BatteryDischargeTask(this);
    }

    @Override
    public void configure(Map<String, ?> parameters) {
        super.configure(parameters);
        // Set after super.configure so it replaces whatever the base class chose; 672 s is longer
        // than the 600 s durationMs of the test itself.
        timeoutMs = 672 * 1000L;
    }

    @Override
    public boolean isApplicable(@NonNull Context appContext) {
        // Offered on every device; unsuitable conditions are rejected later in startTest.
        return true;
    }

    /**
     * Presenter that owns the test's timing, UI slots, load threads and sample recording, and that
     * reports completion back to the enclosing evaluation.
     */
    class BatteryDischargeTask extends EvalPresenter<BatteryDischargeController, Void> implements BatterySampler.SampleSink {
        /**
         * Screen brightness read before the test, as a string; it stays null when reading fails,
         * and shutdown only restores brightness when it is non-null.
         */
        String savedValue;
        DischargingSpeedScreen view;
        protected BatteryManager batteryManager;
        protected ScheduledThreadPoolExecutor executor;
        protected List<ScheduledFuture<?>> scheduledTasks;
        protected BatteryStats batteryInfo;

        /**
         * Integer.MIN_VALUE means no usable temperature has been read yet.
         */
        int temperature = Integer.MIN_VALUE;
        protected long startElapsed;
        protected long endElapsed;

        protected long endWallTime;
        /**
         * Charge percent when the test starts; computeResult and runCheck both measure against it.
         */
        protected int initialLevel;
        protected long startWallTime;
        /**
         * Zero means no sample has yet dropped below initialLevel; updateStatus sets this and
         * firstSampleTime once, at the first drop.
         */
        protected int firstLevel;
        protected int lastLevel;
        protected long firstSampleTime;
        protected long lastSampleElapsed;
        protected int currentLevel;
        /**
         * 10 * 1000 * 60 = 600000 ms, that is, ten minutes of discharge.
         */
        protected long durationMs = 10 * 1000 * 60;

        private File historyDir;
        private List<String> historyKeys;
        private JsonArray recorder;

        public BatteryDischargeTask(BatteryDischargeController controller) {
            super(controller);
            this.started = false;
            batteryManager = (BatteryManager) Session.getSystemService(Context.BATTERY_SERVICE);
            batteryInfo = BatteryStats.getInstance();
            // One load thread per reported CPU core; if the core count can't be read or parsed,
            // three threads are used.
            int scheduledExecutors = ObjectUtils.callOrDefaultLogged(() -> Integer.parseInt(DeviceInfo.getCpuCores()), 3);
            executor = new ScheduledThreadPoolExecutor(scheduledExecutors);
            scheduledTasks = new Vector<>();
            recorder = new JsonArray();
            historyDir = FileOps.internalFile("dschgres");
            historyKeys = new Vector<>();
        }

        /**
         * Takes one battery sample, refreshes the on-screen time and frame rate, ends the test
         * with status "2" if a charger appears, then hands control to scheduleNext. The first call
         * comes from startTest and later calls are posted every 500 ms.
         */
        void updateStatus() {
            long sampleElapsed = SystemClock.elapsedRealtime();
            int chargePercent = batteryInfo.getChargePercent();
            float v = ObjectUtils.callOrDefaultLogged(() -> Converters.parseFloat(batteryInfo.getVoltageText()), 0f);
            // The current reading is scaled down by 1e6; each of the three readings falls back to
            // 0 when its text can't be parsed.
            float i = ObjectUtils.callOrDefaultLogged(() -> Converters.parseFloat(batteryInfo.getCurrentText()) / 1e6f ,0f);
            float tempF = ObjectUtils.callOrDefaultLogged(() -> Converters.parseFloat(batteryInfo.getTemperatureText()) ,0f);
            double vd = ObjectUtils.roundTo(v, 1);
            double id = ObjectUtils.roundTo(i, 1);
            double td = ObjectUtils.roundTo(tempF, 0);
            long relMs = TimeUtils.elapsedSince(startElapsed);
            // Whole seconds since startElapsed; this is the time axis of every recorded sample.
            long relTime = relMs / 1000 ;
            // Sample failures are only logged, so one bad reading doesn't stop the sampling loop.
            ThreadHelper.runSafely(new SampleTask(this, relTime, chargePercent, vd, id, td),
                                    e -> Logger2.logObjects(e));
            // For example, with initialLevel 80 and readings 80, 80, 79, firstLevel becomes 79 at
            // the third sample and keeps that value afterwards.
            if (firstLevel == 0 && chargePercent < initialLevel) {
                firstLevel = chargePercent;
                firstSampleTime = sampleElapsed;
            }
            currentLevel = chargePercent;
            lastLevel = chargePercent;
            lastSampleElapsed = sampleElapsed;
            endWallTime = System.currentTimeMillis();
            // Milliseconds left until endElapsed; the value turns negative once the end time has
            // passed.
            long diff = endElapsed - SystemClock.elapsedRealtime();
            StringBuilder builder = new StringBuilder(Formats.formatDuration(diff, true));
            view.updateRemainingTime(diff);
            String fpsStr = Formats.formatWithDefaultLocale("Frame rate: %d", ObjectUtils.round(view.renderer.getFps()));
            view.fpsText.setText(fpsStr);
            readBatteryTemperature();
            builder.setLength(0);
            builder.append(currentLevel).append(" % ");
            int capacityProp = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER);
            // The energy counter is shown only when the property returns a positive value.
            if (capacityProp > 0) {
                builder.append(" | ").append(capacityProp).append(" nWh");
            }
            if (temperature != Integer.MIN_VALUE) {
                String tmpText = batteryInfo.getTemperatureText();
                builder.append(" | ").append(tmpText);
            }
            builder.setLength(0);
            builder.append("\n initial battery level ").append(initialLevel).append(" % ");
            if (view.renderer != null) {
                builder.append("\n").append(view.renderer.formatStats());
            }
            // A charger attached mid-test ends the evaluation at once with status "2" and a
            // reason.
            if (BatteryStats.getInstance().isPlugged()) {
                statusCode = "2";
                completeWithStatus(statusCode, "UnfavorableEnvironment", "A charger was connected to the device");
                ThreadHelper.runOnMainThread(() -> onStatus(statusCode));
            }
            scheduleNext();
        }

        /**
         * Cancels every load task with interruption and then shuts the executor down. After this,
         * this presenter's executor can't accept new tasks.
         */
        void stopTasks() {
            ThreadHelper.runSafely(
                    () -> {
                        for (ScheduledFuture f : scheduledTasks) {
                            f.cancel(true);
                        }
                        scheduledTasks.clear();
                    },
                    e -> Logger2.logObjects(e));
            if (!executor.isShutdown()) {
                executor.shutdownNow();
            }
        }

        // Keeps a CPU core busy until the discharge test ends.
        Integer runLoad() {
            BigDecimal bd1 = new BigDecimal(StrictMath.random());
            // Interruption from stopTasks isn't checked here, so the loop ends only when isRunning
            // turns false.
            while (isRunning()) {
                double d = StrictMath.random() * 1000;
                StrictMath.tanh(d);
                bd1.multiply(new BigDecimal(d));
            }
            return 0;
        }

        /**
         * Sets up and starts the test when the user presses start. Brightness is raised only when
         * the old value could be read, so that it can be restored later. A plugged device or a
         * charge outside 20–90 percent, inclusive, shows an error message instead, so 95 percent,
         * for example, is rejected.
         */
        void startTest() {
            publish("prsDescription", "");
            resultSink.accept(new KeyValue("prsBackPressCallback", (Runnable)this::close));
            Callable<String> provider = () -> "" + SystemSettings.getScreenBrightness();
            savedValue = ObjectUtils.callOrDefaultLogged(provider, null);
            if (savedValue != null) {
                SystemSettings.setScreenBrightness("255");
            }
            if (BatteryStats.getInstance().isPlugged()) {
                MessageAction messageAction = new MessageAction(UiUtils.getString2(StringRes2.battery_discharge_eval_error_charging));
                ActivityLauncher.broadcastAction(messageAction);
                return;
            }
            Callable<Integer> chargeProvider = () -> batteryInfo.getChargePercent();
            // If the charge can't be read, this is 0, which fails the range check below.
            initialLevel = ObjectUtils.callOrDefaultLogged(chargeProvider, 0);
            if (initialLevel >= 20 && initialLevel <= 90) {
                // Empty slots replace the duration config and each loaded history view, hiding
                // them during the test.
                ViewSlot slot = new ViewSlot(null, null, IdRes2.content_group);
                resultSink.accept(new KeyValue("durationCfg", slot));
                resultSink.accept(new KeyValue("historyText", ""));
                for (String key : historyKeys) {
                    resultSink.accept(new KeyValue(key, new ViewSlot(null, null, IdRes2.content_group)));
                }
                resultSink.accept(new KeyValue("prsDisableStartBtn", null));
                // The start and end times must be set before updateStatus and runLoad run, because
                // isRunning compares against endElapsed.
                startElapsed = SystemClock.elapsedRealtime();
                startWallTime = System.currentTimeMillis();
                endElapsed = startElapsed + durationMs;
                startTimer();
                // The cast applies before the division: 600000 / 1000 gives 600 seconds.
                int duration = (int) durationMs / 1000;
                view = new DischargingSpeedScreen();
                view.configure(duration, null, null, null, null, null);
                view.initGlSurface();
                LinearLayout.LayoutParams llParams = ViewFactory.createLinearLayoutParams(-1, -2);
                llParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                ViewSlot viewSlot = new ViewSlot(view.getView(), llParams, IdRes2.relative_group);
                resultSink.accept(new KeyValue("dischargeGroup", viewSlot));
                // Must run after view is built, since updateStatus writes to the screen; this call
                // starts the 500 ms sampling chain.
                updateStatus();
                for (int i=0; i < executor.getCorePoolSize(); i++) {
                    // Each core thread gets one busy loop, delayed 3 s after the start.
                    ScheduledFuture<?> sf = executor.schedule(this::runLoad, 3000, TimeUnit.MILLISECONDS);
                    scheduledTasks.add(sf);
                }
                return;
            }
            MessageAction messageAction = new MessageAction(UiUtils.getString2(StringRes2.battery_discharge_eval_error_charge_level));
            ActivityLauncher.broadcastAction(messageAction);
        }

        /**
         * True while no result has been set and the planned end time hasn't passed.
         */
        boolean isRunning() {
            return !hasResult() && SystemClock.elapsedRealtime() < endElapsed;
        }

        void readBatteryTemperature() {
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            // Registering a null receiver returns the last sticky battery broadcast without
            // subscribing to later ones.
            Intent batteryStatus = context.registerReceiver(null, iFilter);
            if (batteryStatus != null) {
                int voltage = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
                if (voltage > 0) {
                    short voltShort = (short) voltage;
                }
            }
            int temp = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.MIN_VALUE);
            // The extra is in tenths of a degree Celsius; only values above -20 replace the stored
            // temperature.
            if (temp > -20 && temp != Integer.MIN_VALUE) {
                temperature = temp;
            }
        }

        @Override
        protected void runCheck() {
            // For example, a level going from 80 to 74 reports a RawValue of -6.
            Integer deltaValue = currentLevel - initialLevel;
            completeWithMap(statusCode, ObjectUtils.newHashMap("RawValue", deltaValue));
        }

        /**
         * If a status has been set, the result is completed through runCheck; otherwise the
         * evaluation completes with status "6" and no data. Both paths then run shutdown.
         */
        @Override
        public void close() {
            if (evaluation != null) {
                if (statusCode != null) {
                    runCheck();
                } else {
                    Map<String, String> map = Collections.EMPTY_MAP;
                    ((BatteryDischargeController) evaluation).completeWithMap("6", map);
                }
            }
            shutdown();
        }

        void showPermissionPopup() {
            // The popup appears only when the app can't change system brightness.
            if (!PermissionUtils.canWriteBrightness()) {
                OverlayAction oa = new OverlayAction("ui_PermissionExplanationPopupHolder");
                ActivityLauncher.broadcastAction(oa);
            }
        }

        /**
         * Runs once on a pool thread after sampling stops. It estimates the rate, posts the data
         * to the server, shows the response, saves the history record, and always restores the UI
         * and sets statusCode "1" in finally.
         */
        void computeResult() {
            try {
                // Returns the percent change per hour between the first drop and the last sample.
                // For example, 79 down to 74 over 1800 s gives 3600 * -5 / 1800 = -10.
                Callable<Double> ampH = () -> {
                    double delta = lastLevel - firstLevel;
                    return 3600 * delta / ((lastSampleElapsed - firstSampleTime) / 1000);
                };
                // Falls back to initialLevel when no sample ever dropped below it. The lambda
                // above runs only later, so it sees these fallbacks.
                if (firstLevel == 0) {
                    firstLevel = initialLevel;
                }
                // When no sample was recorded, the end wall time is taken as the start wall time
                // plus the planned duration.
                if (lastLevel == 0) {
                    lastLevel = currentLevel;
                    endWallTime = startWallTime + (endElapsed - startElapsed);
                }
                double estimatedCapacity = ObjectUtils.callOrDefaultLogged(ampH, 0d);
                BatteryDischargeReqData dischargeData = new BatteryDischargeReqData(initialLevel, currentLevel, startWallTime, endWallTime);
                BatteryDischargeResponse response= EvalApiClient.postBatteryDischarge(dischargeData);
                float modelPer = -1, percent = -1;
                // With no response, nothing is shown, and the model figure and percent are saved
                // as -1.
                if (response != null) {
                    modelPer = response.getConsumptionPerModel();
                    ThreadHelper.runOnMainThread(() -> showResult(response, (float)Math.abs(estimatedCapacity)));
                    percent = response.getPercent();
                }
                BatteryDataUtils.persistRecords(historyDir, recorder, startWallTime, Math.abs(estimatedCapacity), modelPer, percent);
            } catch (Throwable e) {
                Logger2.logObjects(">batdscheval display model disch threw ", e);
            } finally {
                ThreadHelper.runOnMainThread(() -> ThreadHelper.runSafely(
                                ()-> {
                                view.glSurfaceView.onPause();
                                view.glSurfaceView.setVisibility(View.GONE);
                                view.fpsText.setVisibility(View.GONE);
                                // The start button turns into a close action; pressing it reports
                                // the stored status.
                                KeyValue kv =  new KeyValue("prsEnableStartBtn", (View.OnClickListener)listener -> resetStartButton());
                                resultSink.accept(kv);
                                kv = new KeyValue("prsChangeStartBtnText", UiUtils.getString2(StringRes2.close));
                                resultSink.accept(kv);
                                }, e -> Logger2.logObjects(e)));
                statusCode = "1";
                // Reports the status automatically after 60 s even if the user doesn't press the
                // button.
                ThreadHelper.postDelayed(this::resetStartButton, 60000);
            }
        }

        void resetStartButton() {
            onStatus(statusCode);
        }

        /**
         * Keeps sampling every 500 ms while running. Otherwise it starts computeResult once if no
         * result exists, or just logs the result that ended the test early, such as the charger
         * case.
         */
        void scheduleNext() {
            if (isRunning()) {
                ThreadHelper.postDelayed(this::updateStatus, 500);
            } else {
                if (result == null) {
                    ThreadHelper.executeOnThreadPool(this::computeResult);
                } else {
                    Logger2.logObjects(">chgass dschg stopped status: ", result.getResultStatus(), " - ", result.getErrorMsg());
                }
            }
        }

        /**
         * Finds up to three history files, newest first by modification time, and shows a summary
         * view of each on the main thread. If there are none, it shows a "no results" text.
         */
        void loadHistory() {
            try {
                List<File> selectedFiles = new Vector<>();
                if (historyDir.exists() && historyDir.isDirectory()) {
                    ConcurrentSkipListMap<Long, File> mappedFiles = new ConcurrentSkipListMap<>();
                    for (File f : historyDir.listFiles()) {
                        // Files are keyed by modification time, so two files with the same
                        // timestamp keep only the later-listed one.
                        mappedFiles.put(f.lastModified(), f);
                    }
                    NavigableSet<Long> set = mappedFiles.descendingKeySet();
                    int i = 0;
                    for (Long key: set) {
                        File selectedFile = mappedFiles.get(key);
                        if (i < 3) {
                            selectedFiles.add(selectedFile);
                        }
                        i++;
                    }
                }
                ThreadHelper.runOnMainThread(() -> {
                    if (selectedFiles.isEmpty()) {
                        KeyValue kvHis = new KeyValue("historyText", UiUtils.getString2(StringRes2.no_results));
                        resultSink.accept(kvHis);
                        return;
                    }
                    int i = 0;
                    for (File historyFile : selectedFiles) {
                        BatteryHistoryView hView = new BatteryHistoryView(historyFile, false);
                        BatteryDataUtils.showSummary(hView);
                        LinearLayout.LayoutParams params = ViewFactory.createLinearLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.topMargin = UiUtils.getDimensionPixelSize2(Dimens.margin_medium);
                        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        KeyValue newHistoryKv = new KeyValue("historyText" + i, new ViewSlot(hView.getView(), params, IdRes2.content_group));
                        // Each key is stored so that startTest can later hide these views.
                        historyKeys.add(newHistoryKv.getKey());
                        resultSink.accept(newHistoryKv);
                        i++;
                    }
                });

            } catch (Throwable e) {
                Logger2.logObjects(">dschass history threw", e);
            }
        }

        /**
         * Builds the start screen: title and description, keep-screen-on, the history heading with
         * its history loaded in the background, and the permission popup after 1 s. The start
         * button is wired to startTest last.
         */
        @Override
        public void attach(Context ctx, ActivityHolder<KeyValue, ?> ah) {
            super.attach(ctx, ah);
            publishStatus();
            KeyValue clearing = new KeyValue("prsCenterContentDisable", "");
            resultSink.accept(clearing);
            publish("prsTitle", UiUtils.getString2(StringRes2.battery_discharge_eval));
            publish("prsDescription", UiUtils.getString2(StringRes2.battery_discharge_instruction));
            KeyValue keepOnKv = new KeyValue("prsWindowFlags", new Integer(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
            resultSink.accept(keepOnKv);
            TextView historyTv = ViewFactory.createTextView(UiUtils.getString2(StringRes2.test_history),
                                 UiUtils.getDimensionPixelSize2(Dimens.text_normal), AppTheme.getTextColor());
            historyTv.setPadding(0, UiUtils.getDimensionPixelSize2(Dimens.margin_medium), 0, 0);
            KeyValue hKv = new KeyValue("historyText", historyTv);
            resultSink.accept(hKv);
            ThreadHelper.executeOnThreadPool(this::loadHistory);
            ThreadHelper.postDelayed(() -> showPermissionPopup(), 1000);
            KeyValue startButtonKv = new KeyValue("prsEnableStartBtn", (View.OnClickListener) listener -> startTest());
            resultSink.accept(startButtonKv);
        }

        /**
         * Stops the load tasks, pauses rendering, restores the saved brightness and removes the
         * discharge view, with any failure contained by runSafely.
         */
        @Override
        public void shutdown() {
            ThreadHelper.runSafely(() -> {
                    reset();
                    if (view != null) {
                        view.glSurfaceView.onPause();
                    }
                    if (savedValue != null) {
                        SystemSettings.setScreenBrightness(savedValue);
                    }
                    KeyValue kv = new KeyValue("dischargeGroup", new ViewSlot(null, null));
                    resultSink.accept(kv);
                    },
                    null);
        }

        @Override
        protected void reset() {
            stopTasks();
        }

        /**
         * Receives each sample and sends it both to the on-screen chart and to the JSON recorder
         * that computeResult saves.
         */
        public void recordSample(long rel, int l, double tempD, double vd, double id) throws Throwable {
            view.recordSample(rel, l, tempD, vd, id);
            BatteryDataUtils.addSample(recorder, rel, l, tempD, vd, id);
        }

        void showResult(BatteryDischargeResponse response, float estimatedAbsCapacity) {
            try {
                Callable<Float> percentProvider = () -> response.getPercent();
                // Float.MIN_VALUE, the smallest positive float, is the fallback when a response
                // getter fails.
                float percent = ObjectUtils.callOrDefaultLogged(percentProvider, Float.MIN_VALUE);
                Callable<Float> levelProvider = () -> response.getConsumptionPerModel();
                float level = ObjectUtils.callOrDefaultLogged(levelProvider, Float.MIN_VALUE);
                view.updateBatteryInfo(percent, estimatedAbsCapacity, level);
            } catch (Throwable e) {
                Logger2.logObjects(">dscheval display result threw ", e);
            }
        }
    }
}
