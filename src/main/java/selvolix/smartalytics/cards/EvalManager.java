package selvolix.smartalytics.cards;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.events.Checklist;
import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.action.ActivityAction;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.Function;
import selvolix.smartalytics.convert.MapLookupFunction;
import selvolix.smartalytics.convert.Parsers;
import selvolix.smartalytics.convert.RangeEntry;
import selvolix.smartalytics.convert.RangeLookupFunction;
import selvolix.smartalytics.core.format.PatternFormatter;
import selvolix.smartalytics.core.prefs.PrefItem;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.telephony.IdentityStore;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.permissions.PermissionUtils;
import selvolix.smartalytics.device.StorageInfo;
import selvolix.smartalytics.eval.activity.EvalUiActivity;
import selvolix.smartalytics.eval.model.AssistedEvaluationSet;
import selvolix.smartalytics.eval.model.BackgroundEvaluationSet;
import selvolix.smartalytics.eval.model.EvaluationDescriptor;
import selvolix.smartalytics.eval.model.OverallEvalStatus;
import selvolix.smartalytics.evaluation.ArrayIds;
import selvolix.smartalytics.evaluation.BaseEvaluation;
import selvolix.smartalytics.evaluation.CallableEvaluation;
import selvolix.smartalytics.app.DrawableIds;
import selvolix.smartalytics.evaluation.Eligibility;
import selvolix.smartalytics.evaluation.ManagedEvaluation;
import selvolix.smartalytics.evaluation.ResultMapper;
import selvolix.smartalytics.helpdesk.StringIds;
import selvolix.smartalytics.evaluation.StringResultMapper;
import selvolix.smartalytics.eval.permission.EarpieceEvaluation;
import selvolix.smartalytics.eval.permission.GenericPermissionEval;
import selvolix.smartalytics.eval.permission.HeadphonesEvaluation;
import selvolix.smartalytics.eval.permission.MicrophoneEvaluation;
import selvolix.smartalytics.eval.permission.MicrophoneEvaluation2;
import selvolix.smartalytics.autonomy.BatteryAutonomyProbe;
import selvolix.smartalytics.autonomy.BatteryDischargeController;
import selvolix.smartalytics.autonomy.BatteryHealthEval;
import selvolix.smartalytics.autonomy.BatteryTempEval;
import selvolix.smartalytics.autonomy.ChargingEvalController;
import selvolix.smartalytics.autonomy.ChargingSpeedLegacyTest;
import selvolix.smartalytics.autonomy.ChargingSpeedTest;
import selvolix.smartalytics.camera.FlashEval;
import selvolix.smartalytics.connectivity.BluetoothEval;
import selvolix.smartalytics.connectivity.CellularEval;
import selvolix.smartalytics.connectivity.IdentifierEval;
import selvolix.smartalytics.connectivity.SpeedTestEvaluation;
import selvolix.smartalytics.connectivity.TrafficEval;
import selvolix.smartalytics.connectivity.TrafficEvaluation;
import selvolix.smartalytics.connectivity.WifiEvaluation;
import selvolix.smartalytics.evaluation.screen.DisplayEvalTest;
import selvolix.smartalytics.evaluation.screen.GhostTouchTest;
import selvolix.smartalytics.evaluation.screen.MultiTouchTest;
import selvolix.smartalytics.evaluation.screen.PixelEvalTest;
import selvolix.smartalytics.evaluation.activity.EvaluationExtras;
import selvolix.smartalytics.benchmark.BufferSizeAltCheck;
import selvolix.smartalytics.benchmark.CacheDirectoryCheck;
import selvolix.smartalytics.evaluation.hardware.CpuLoadEval;
import selvolix.smartalytics.evaluation.hardware.CpuTempEval;
import selvolix.smartalytics.benchmark.ExtSdCardMountCheck;
import selvolix.smartalytics.benchmark.ExtSdCardUsageCheck;
import selvolix.smartalytics.benchmark.FingerprintEval;
import selvolix.smartalytics.benchmark.GpsEval;
import selvolix.smartalytics.benchmark.HardwareButtonEval;
import selvolix.smartalytics.benchmark.NfcEval;
import selvolix.smartalytics.benchmark.RamEval;
import selvolix.smartalytics.benchmark.RamSpeedCheck;
import selvolix.smartalytics.benchmark.RebootCounterCheck;
import selvolix.smartalytics.benchmark.StorageUsageCheck;
import selvolix.smartalytics.benchmark.UsbHostCheck;
import selvolix.smartalytics.benchmark.VibratorCheck;
import selvolix.smartalytics.result.TestResult;
import selvolix.smartalytics.sensors.AccelerometerEval;
import selvolix.smartalytics.sensors.CompassEval;
import selvolix.smartalytics.sensors.GyroscopeEval;
import selvolix.smartalytics.sensors.LightSensorEval;
import selvolix.smartalytics.sensors.ProximityEval;
import selvolix.smartalytics.evaluation.view.EvalUiController;
import selvolix.smartalytics.evaluation.items.EvalGroup;
import selvolix.smartalytics.evaluation.items.EvalItem;
import selvolix.smartalytics.evaluation.items.ProgressEvalItem;
import selvolix.smartalytics.tool.core.SupervisorAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EvalManager
{
    /**
     * Created lazily by runSequenceOp and cleared by onSequenceComplete, both under lock. Readers
     * outside lock must expect it to turn null at any time.
     */
    private static volatile EvalSequence evalSequence;
    /**
     * Set by openPresenter and consumed once by activatePendingPresenter.
     */
    private static volatile SequentialEvalHandler pendingPresenter;

    public static EvalGroup currentSet;

    protected static EvalUiController presenter;

    public static int rangeLow, rangeHigh;
    public static int textColor, failColor, passColor, warningColor, standbyColor;

    private static String[] statusLabels;
    public static Function<Double, String> celsiusFormatter, percentFormatter, mibpsFormatter;

    private static Function<String, String> statusLabelMapper;
    private static MapLookupFunction<String, Integer> statusCodeMap;
    private static StringResultMapper evalStatusModel;

    private static Consumer<BaseEvaluation> sequenceListener;

    protected static volatile Long sequenceTimeout;
    /**
     * Holds the elapsedRealtime of the last full-check submission, and 0 when no full check is
     * being timed.
     */
    protected static volatile long sequenceStartMillis;
    protected static int totalEvalCount;

    /**
     * Descriptors are never removed from this set in this class. Membership depends on the
     * descriptor's equals and hashCode.
     */
    private static Collection<EvaluationDescriptor> unsuitableDescriptors = new HashSet<>();

    public static final Long defaultDelay = 1500l;
    private static RequestConfig timeoutConfig = new RequestConfig(45_000l, 0L);

    /**
     * Guards creation and clearing of evalSequence and the operations run through runSequenceOp.
     */
    private static Object lock = new Object();

    /**
     * Stores the last timed full-check duration and its difference from the one before.
     */
    public static final PrefItem<Long> fullCheckDurationPref = new PrefItem<>("evalFullCheckDurationPref", Long.class);
    public static final PrefItem<Long> fullCheckDeltaPref = new PrefItem<>("evalFullCheckDeltaPref", Long.class);


    public static Long getSequenceTimeout()
    {
        return sequenceTimeout;
    }


    @NonNull
    public static List<EvalGroup> buildEvalSets()
    {
        List<EvalGroup> evalSets = new ArrayList();

        Resources resources = Session.getResources();

        loadResourceValues(resources);

        initStatusMappers(resources);

        try
        {
            evalSets.add(createCommEvalSet(resources));
            evalSets.add(createSensorEvalSet(resources));
            evalSets.add(createEnergyEvalSet(resources));
            evalSets.add(createAudioEvalSet(resources));
            evalSets.add(createDisplayEvalSet(resources));
            evalSets.add(createHardwareEvalSet(resources));
            evalSets.add(createCameraEvalSet(resources));
        }
        catch (Throwable ex)
        {
            Logger2.logObjects(">evalmgr - failed creating eval items: ", ex);
        }

        List<String> allEvalIds = collectEvalNames(evalSets);

        // Only progress items are counted, so plain cards that never made it into a progress list
        // are not part of a full check.
        totalEvalCount = allEvalIds.size();

        EvalResultCache.preloadCache(allEvalIds);

        return evalSets;
    }

    public static StringResultMapper getEvalStatusModel()
    {
        return evalStatusModel;
    }

    @Nullable
    public static EvalSequence getSequence()
    {
        return evalSequence;
    }

    public static boolean isSequenceIdle()
    {
        return evalSequence == null || evalSequence.isIdle();
    }

    public static void onSequenceComplete()
    {
        Logger2.logObjects(">evalmgr - seq complete " + SystemClock.elapsedRealtime());

        synchronized (lock)
        {
            if (sequenceStartMillis > 0)
            {
                long duration = SystemClock.elapsedRealtime() - sequenceStartMillis;

                if (duration > 1000)
                {
                    saveSequenceDuration(duration);

                    sequenceStartMillis = 0;
                }
            }

            Logger2.logObjects(">evalmgr - clearing sequence");

            // The sequence is cleared before the presenter is closed and the buffer flushed. The
            // next runSequenceOp(true, ...) creates a fresh one.
            evalSequence = null;

            closePresenter();

            EvalResultHandler.flushBuffer();

            ActivityLauncher.broadcastAction(new EvaluationExtras("evalSeqComplete", null));
        }
    }

    public static void skipCurrentEval()
    {
        runSequenceOp(false, () -> evalSequence.skipCurrentEval());
    }


    /**
     * Returns true only when a sequence exists (created here if create is true) and the operation
     * ran without throwing an Exception. With create false and no sequence, the operation is
     * skipped and false is returned. The operation runs while holding lock, so it must not wait on
     * another thread that needs lock.
     */
    @NonNull
    public static boolean runSequenceOp(boolean create, @Nullable Runnable operation)
    {
        synchronized (lock)
        {
            if (create && evalSequence == null)
            {
                Logger2.logObjects(">evalmgr - create seq");

                evalSequence = new EvalSequence<>(Session.getContext());
            }

            if (evalSequence != null && operation != null)
            {
                Logger2.logObjects(">evalmgr - running op ");

                try
                {
                    operation.run();
                }
                catch (Exception ex)
                {
                    Logger2.logObjects(">evalmgr - seq alter failed:", ex);

                    return false;
                }

                return true;
            }
        }

        return false;
    }


    /**
     * Hands the pending handler to the current presenter once, then clears it. This does nothing
     * when no handler is pending.
     */
    static void activatePendingPresenter()
    {
        Logger2.logObjects(">evalmgr - act ph ", pendingPresenter);

        if (pendingPresenter != null)
        {
            pendingPresenter.setupInterface(presenter);

            pendingPresenter = null;
        }
    }


    /**
     * Runs synchronously under lock, unlike cancelCurrentEval and abortSequence.
     */
    public static void cancelQueuedBackgroundEvals()
    {
        synchronized (lock)
        {
            if (evalSequence != null && !evalSequence.isIdle())
            {
                Logger2.logObjects(new Object[] { ">evalmgr - cancel queued bkg evals" });

                evalSequence.abortBackground();
            }
        }
    }

    /**
     * The sequence is checked without lock and the work runs on the thread pool. The inner null
     * check is needed because onSequenceComplete may clear the field before the task runs.
     */
    public static void cancelCurrentEval()
    {
        if (evalSequence != null && !evalSequence.isIdle())
        {
            ThreadHelper.executeOnThreadPool(() -> {
                Logger2.logObjects(new Object[]{">evalmgr - [bk] - cancel crt eval"});

                if (evalSequence != null)
                {
                    evalSequence.skipCurrentEval();
                }
            });
        }
    }

    /**
     * Same pattern as cancelCurrentEval. cancelAll runs on a pool thread, so the sequence may
     * still be running when this returns.
     */
    public static void abortSequence()
    {
        if (evalSequence != null && !evalSequence.isIdle())
        {
            Logger2.logObjects(new Object[]{">evalmgr - aborting eval seq"});

            ThreadHelper.executeOnThreadPool(() -> {
                Logger2.logObjects(new Object[] { ">evalmgr - [bk] - eval seq abort task" });

                if (evalSequence != null)
                {
                    evalSequence.cancelAll();
                }
            });
        }
    }

    /**
     * The reference is dropped only for a displayed presenter. A presenter that is not displayed
     * stays referenced.
     */
    public static void closePresenter()
    {
        if (presenter != null && presenter.isDisplayed())
        {
            presenter.dismiss();

            presenter = null;
        }
    }

    public static void openEvalUi()
    {
        ActivityLauncher.broadcastAction(new ActivityAction(EvalUiActivity.class));
    }


    /**
     * The handler is always stored as pending. When a presenter is already displayed this returns
     * true and leaves the handler pending for the caller. Otherwise it broadcasts "dispEvalPres",
     * returns false, and the handler is attached by the ready listener once createPresenter runs.
     */
    @NonNull
    public static boolean openPresenter(SequentialEvalHandler handler)
    {
        Logger2.logObjects(">evalmgr - open pres for ", handler);

        pendingPresenter = handler;

        if (presenter != null && presenter.isDisplayed())
        {
            return true;
        }
        else
        {
            ActivityLauncher.broadcastAction(new EvaluationExtras("dispEvalPres", null));

            Logger2.logObjects("&& evman - open presenter");

            return false;
        }
    }

    public static EvalUiController createPresenter(Context context)
    {
        // A null context returns the current presenter, possibly null, without showing anything.
        // The ready listener is registered only if a handler is pending at creation time, and
        // closing the presenter triggers skipCurrentEval.
        if (context != null)
        {
            (presenter = new EvalUiController(context)).setCloseCallback(EvalManager::skipCurrentEval);

            if (pendingPresenter != null)
            {
                presenter.setReadyCallback((Runnable) EvalManager::activatePendingPresenter);
            }

            presenter.show();
        }

        return presenter;
    }

    public static void setListener(Consumer<BaseEvaluation> listener)
    {
        sequenceListener = listener;
    }

    /**
     * Callers pass the status view delay here; the same as setSequenceTimeout.
     */
    public static void setListener(Long timeout)
    {
        setSequenceTimeout(timeout);
    }

    /**
     * Sets how long the pass/fail status stays up before the next evaluation; the same as
     * setSequenceTimeout. The long form saves a full-check duration.
     */
    public static void saveSequenceDuration(Long timeout)
    {
        setSequenceTimeout(timeout);
    }

    /**
     * Runs when the evaluation screen has been hidden too long: the sequence is aborted.
     */
    public static void handleSequenceTimeout()
    {
        Logger2.logObjects(">evalmgr - eval seq timeout");

        abortSequence();
    }

    /**
     * warningColor and standbyColor both take the orange theme color.
     */
    static void loadResourceValues(Resources resources)
    {
        textColor = AppTheme.getTextColor();
        failColor = AppTheme.getFailColor();
        passColor = AppTheme.getPassColor();
        warningColor = AppTheme.getOrangeColor();
        standbyColor = AppTheme.getOrangeColor();

        celsiusFormatter = new PatternFormatter<>(resources.getString(StringIds.celsius_temperature_template));
        percentFormatter = new PatternFormatter<>(resources.getString(StringIds.percentage_template));
        mibpsFormatter = new PatternFormatter<>(resources.getString(StringIds.bandwidth_mibps_template));

        statusLabels = resources.getStringArray(ArrayIds.eval_statuses);
    } // end method


    public static void setSequenceTimeout(@Nullable Long timeout)
    {
        sequenceTimeout = timeout;
    }

    /**
     * Reads the "RawValue" detail and converts it. When details are absent or hold no RawValue,
     * extract yields null without calling the converter. The cast to ER is unchecked.
     */
    static class RawValuePresenter<CI, ER> extends ResultMapper<CI, ER>
    {
        protected Function<ER, CI> converter;

        public RawValuePresenter(Function<ER, CI> converter, Function<CI, String> stringMapper, Function<CI, Integer> colorMapper)
        {
            super(stringMapper, colorMapper);

            this.converter = converter;
        } // end constructor

        @Override
        @Nullable
        protected CI extract(@NonNull TestResult<ER> result)
        {
            CI converted = null;

            Object rawVal = null;

            Map<String, ER> details = result.getDetails();

            if (details != null && (rawVal = details.get("RawValue")) != null)
            {
                converted = converter.apply((ER)rawVal);
            }

            return converted;
        }

    } // end inner

    /**
     * The RawValue is parsed as a double number of hours. The colour comes from the autonomy range
     * in createEnergyEvalSet.
     */
    static class BatteryAutonomyPresenter extends RawValuePresenter<Double, String>
    {
        public BatteryAutonomyPresenter(Function<Double, String> formatter, Function<Double, Integer> colorMapper)
        {
            super(Parsers::parseDouble, formatter, colorMapper);
        }

        @Override
        public void apply(@NonNull TestResult<String> result)
        {
            // not enough samples yet: shown as not ready instead of failed
            if ("4".equals(result.getResultStatus()) && "InsufficientData"
                    .equals(result.getErrorCode()))
            {
                text = Session.getContext().getString(StringIds.battery_autonomy_eval_error_not_ready);

                number = standbyColor;
            }
            else
            {
                super.apply(result);
            }
        } // end method
    } // end inner clas


    /**
     * Each mapper is built only once, when still null. Later calls, including the one through
     * copyEvalSets after loadResourceValues, keep the colors captured the first time. Status "1"
     * maps to passed/passColor and "7" to warning/standbyColor, with eval_status_failed and
     * failColor as the fallbacks.
     */
    static void initStatusMappers(Resources resources)
    {
        if (statusLabelMapper == null)
        {
            Map<String, Integer> labelMap = ObjectUtils.newHashMap("1", StringIds.eval_status_passed, "7", StringIds.eval_status_warning);

            statusLabelMapper = new Function<String, String>()
            {
                @Override
                public String apply(String code)
                {
                    Integer resId = ObjectUtils.callOrDefaultLogged(() -> labelMap.get(code), StringIds.eval_status_failed);

                    // If the string lookup fails, the label becomes "" rather than an exception.
                    return ObjectUtils.callOrDefaultLogged(() -> UiUtils.getString2(resId), "");
                }
            };
        }

        if (statusCodeMap == null)
        {
            Map<String, Integer> labelMap = ObjectUtils.newHashMap("1", passColor, "7", standbyColor);

            statusCodeMap = new MapLookupFunction<>(labelMap, failColor);
        }

        if (evalStatusModel == null)
        {
            evalStatusModel = new StringResultMapper(statusLabelMapper, statusCodeMap);
        }
    }

    /**
     * A descriptor's toString() is the eval id. The same key is read back through getEvalResult in
     * computeOverallStatus.
     */
    static List<String> collectEvalNames(List<EvalGroup> evalSets)
    {
        List<String> allEvalIds = new ArrayList(evalSets.size());

        for (EvalGroup set : evalSets)
        {
            for (EvalItem item : set.getProgressItems())
            {
                allEvalIds.add(item.getDescriptor().toString());
            }
        }

        return allEvalIds;
    }


    @Nullable
    public static EvalUiController getPresenter()
    {
        return presenter;
    }

    public static EvalGroup createDisplayEvalSet(Resources resources)
    {
        ArrayList<EvalItem> cards = ObjectUtils.newArrayList(

                new EvalItem(resources.getString(StringIds.display_eval_title),
                        resources.getString(StringIds.display_eval_result_description), UiUtils.getDrawable2(DrawableIds.ic_touchscreen), DisplayEvalTest.class),

                new EvalItem(resources.getString(StringIds.ghost_touch_eval_title),
                        resources.getString(StringIds.ghost_touch_eval_result_description), UiUtils.getDrawable2(DrawableIds.ic_ghost_touch_v), GhostTouchTest.class),

                new EvalItem(resources.getString(StringIds.pixel_eval_title),
                        resources.getString(StringIds.pixel_eval_result_description), UiUtils.getDrawable2(DrawableIds.ic_display), PixelEvalTest.class),

                new EvalItem(resources.getString(StringIds.multitouch_eval_title),
                        resources.getString(StringIds.multitouch_eval_result_description), UiUtils.getDrawable2(DrawableIds.ic_multitouch), MultiTouchTest.class)

                );

        List<ProgressEvalItem> selectedEvalCards = new ArrayList<>();

        populateEvalSet(cards, selectedEvalCards, true);

        return new EvalGroup(resources.getString(StringIds.eval_set_screen), resources.getString(StringIds.eval_info_screen),
                UiUtils.getDrawable2(DrawableIds.ic_eval_touchscreen_v), selectedEvalCards, cards, "open_test_display_screen");
    }

    public static EvalGroup createAudioEvalSet(Resources resources)
    {
        ArrayList<EvalItem> cards = ObjectUtils.newArrayList(

                new EvalItem(resources.getString(StringIds.microphone_eval_title),
                        resources.getString(StringIds.microphone_eval_result_description), UiUtils.getDrawable2(DrawableIds.ic_microphone), MicrophoneEvaluation.class),

                new EvalItem(UiUtils.getString2(StringIds.microphones_secondary_eval_title),
                        UiUtils.getString2(StringIds.microphone_eval_result_description), UiUtils.getDrawable2(DrawableIds.ic_mic_secondary_v), MicrophoneEvaluation2.class),

                new EvalItem(resources.getString(StringIds.earpiece_eval_title),
                        resources.getString(StringIds.earpiece_eval_result_description), UiUtils.getDrawable2(DrawableIds.ic_earpiece), EarpieceEvaluation.class),

                new EvalItem(resources.getString(StringIds.speaker_eval_title),
                        resources.getString(StringIds.speaker_eval_result_description), UiUtils.getDrawable2(DrawableIds.ic_speaker), GenericPermissionEval.class),

                new EvalItem(resources.getString(StringIds.headphones_eval_title),
                        resources.getString(StringIds.headphones_eval_result_description), UiUtils.getDrawable2(DrawableIds.ic_headphones), HeadphonesEvaluation.class)

        );


        List<ProgressEvalItem> selectedEvalCards = new ArrayList<>();

        populateEvalSet(cards, selectedEvalCards, true);

        return new EvalGroup(resources.getString(StringIds.eval_set_audio), resources.getString(StringIds.eval_info_audio),
                UiUtils.getDrawable2(DrawableIds.ic_eval_sound_v), selectedEvalCards, cards, "open_test_sound_screen");
    }

    public static EvalGroup createCameraEvalSet(Resources resources)
    {
        List<EvalItem> cards = EvaluationRegistry.buildCameraCards(resources);

        List<ProgressEvalItem> selectedEvalCards = new ArrayList<>();

        populateEvalSet(cards, selectedEvalCards, true);

        return new EvalGroup(resources.getString(StringIds.eval_set_camera), resources.getString(StringIds.eval_info_camera),
                UiUtils.getDrawable2(DrawableIds.ic_eval_camera_v), selectedEvalCards, cards, "open_test_camera_screen");
    }


    public static EvalGroup createCommEvalSet(Resources resources)
    {
        // Both status cases show the eval_run label, so the speed test text never reads as passed
        // or failed.
        StringResultMapper speedTestMapper = new StringResultMapper(
                createStatusMap(resources.getString(StringIds.eval_run), resources.getString(StringIds.eval_run)),
                createStatusMap(null, textColor)
        );

        // The speed test is excluded from score and marked not to run in sequence, so
        // addSequenceEval never copies it into the progress list. It stays available only as a
        // card.
        ArrayList<EvalItem> nonCyclicEvals = ObjectUtils.newArrayList(

                new EvalItem(resources.getString(StringIds.gps_eval_title),
                        resources.getString(StringIds.gps_eval_result_description), resources.getDrawable(DrawableIds.ic_gps),
                        new EvaluationDescriptor(GpsEval.class, null)),

                new EvalItem(resources.getString(StringIds.internet_speed_eval_title), resources.getString(StringIds.internet_connection_eval_result_description),
                        resources.getDrawable(DrawableIds.ic_internet_conn),
                        new EvaluationDescriptor(SpeedTestEvaluation.class, null, speedTestMapper)
                                .excludeFromScore()
                                .dontRunInSequence())

            );


        StringResultMapper cellularMapper = new StringResultMapper(
                createStatusMap(resources.getString(StringIds.cellular_eval_result_passed), resources.getString(StringIds.cellular_eval_result_failed)),
                createStatusMap(passColor, failColor)
        );


        ArrayList<ProgressEvalItem> progressEvals = ObjectUtils.newArrayList(

                new ProgressEvalItem(resources.getString(StringIds.cell_signal_eval),
                        resources.getString(StringIds.cellular_eval_result_description), resources.getDrawable(DrawableIds.ic_cell_signal_v),
                        new EvaluationDescriptor(CellularEval.class, null, cellularMapper), 8),

                new ProgressEvalItem(resources.getString(StringIds.cell_traffic_eval),
                        resources.getString(StringIds.cell_traffic_eval_result_description), resources.getDrawable(DrawableIds.ic_traffic_v),
                        new EvaluationDescriptor(TrafficEval.class, null), 8),

                new ProgressEvalItem(resources.getString(StringIds.wifi_traffic_eval),
                        resources.getString(StringIds.wifi_traffic_eval_result_description), resources.getDrawable(DrawableIds.ic_wifi_traffic),
                        new EvaluationDescriptor(TrafficEvaluation.class, null), 8),

                new ProgressEvalItem(resources.getString(StringIds.internet_connection_eval),
                        resources.getString(StringIds.internet_connection_eval_result_description), resources.getDrawable(DrawableIds.ic_internet_conn),
                        new EvaluationDescriptor(IdentifierEval.class, null), 8),

                new ProgressEvalItem(resources.getString(StringIds.wifi_eval_title),
                        resources.getString(StringIds.wifi_eval_result_description), resources.getDrawable(DrawableIds.ic_wifi),
                        new EvaluationDescriptor(WifiEvaluation.class, null), 8),

                new ProgressEvalItem(resources.getString(StringIds.bluetooth_eval_title),
                        resources.getString(StringIds.bluetooth_eval_result_description), resources.getDrawable(DrawableIds.ic_bluetooth),
                        new EvaluationDescriptor(BluetoothEval.class, null), 8)

        );

        populateEvalSet(nonCyclicEvals, progressEvals, true);

        return new EvalGroup(resources.getString(StringIds.eval_set_em), resources.getString(StringIds.eval_info_em),
                resources.getDrawable(DrawableIds.ic_eval_em_v), progressEvals, nonCyclicEvals, "open_test_comm_screen");
    }

    public static EvalGroup createSensorEvalSet(Resources resources)
    {
        ArrayList<EvalItem> nonCyclicEvals = ObjectUtils.newArrayList(

                new EvalItem(resources.getString(StringIds.light_sensor_eval_title),
                        resources.getString(StringIds.light_sensor_eval_result_description), resources.getDrawable(DrawableIds.ic_light_sensor), LightSensorEval.class),

                new EvalItem(resources.getString(StringIds.prox_sensor_title),
                        resources.getString(StringIds.prox_sensor_eval_result_description), resources.getDrawable(DrawableIds.ic_proximity_sensor), ProximityEval.class),

                new EvalItem(resources.getString(StringIds.accelerometer_eval_title),
                        resources.getString(StringIds.accelerometer_eval_result_description), resources.getDrawable(DrawableIds.ic_accelerometer_v), AccelerometerEval.class),

                new EvalItem(resources.getString(StringIds.compass_eval_title),
                        resources.getString(StringIds.compass_eval_result_description), resources.getDrawable(DrawableIds.ic_compass), CompassEval.class),

                new EvalItem(resources.getString(StringIds.gyroscope_eval_title),
                        resources.getString(StringIds.gyroscope_eval_result_description), UiUtils.getDrawable2(DrawableIds.ic_gyroscope_v), GyroscopeEval.class),

                new EvalItem(resources.getString(StringIds.fingerprint_eval_title),
                        resources.getString(StringIds.fingerprint_eval_result_description), UiUtils.getDrawable2(DrawableIds.ic_fingerprint_sensor), FingerprintEval.class)

        );

        List<ProgressEvalItem> selectedEvalCards = new ArrayList<>();

        populateEvalSet(nonCyclicEvals, selectedEvalCards, true);

        return new EvalGroup(resources.getString(StringIds.eval_set_sensors), resources.getString(StringIds.eval_info_sensors),
                UiUtils.getDrawable2(DrawableIds.ic_eval_sensor), selectedEvalCards, nonCyclicEvals, "open_test_sensor_screen");
    }

    /**
     * The final order is: hardware button (inserted at index 0), one flash card per camera facing,
     * vibrator, USB host, NFC.
     */
    public static EvalGroup createHardwareEvalSet(Resources resources)
    {
        EvaluationDescriptor buttonEval = new EvaluationDescriptor<>(HardwareButtonEval.class, null);

        List<EvalItem> nonCyclicEvals = createCameraFlashEvals();

        nonCyclicEvals.add(0, new EvalItem(resources.getString(StringIds.hardware_button_eval_title),
            resources.getString(StringIds.hardware_button_eval_result_description), UiUtils.getDrawable2(DrawableIds.ic_buttons), buttonEval));

        nonCyclicEvals.add(new EvalItem(resources.getString(StringIds.vibrator_eval_title),
            resources.getString(StringIds.vibrator_eval_result_description), UiUtils.getDrawable2(DrawableIds.ic_vibrator), new EvaluationDescriptor(VibratorCheck.class, null)));

        nonCyclicEvals.add(new EvalItem(UiUtils.getString2(StringIds.usb_host_eval_title),
                UiUtils.getString2(StringIds.usb_host_eval_result_description), UiUtils.getDrawable2(DrawableIds.ic_usb_v), new EvaluationDescriptor(UsbHostCheck.class, null)));

        nonCyclicEvals.add(new EvalItem(UiUtils.getString2(StringIds.nfc_eval_title),
                UiUtils.getString2(StringIds.nfc_eval_result_description), UiUtils.getDrawable2(DrawableIds.ic_nfc_old_v), new EvaluationDescriptor(NfcEval.class, null)));


        RawValuePresenter<Double, String> cpuLoadMapper = new RawValuePresenter<>(Parsers::parseDouble, percentFormatter,
                (val) -> textColor);

        // CPU temperature: below 45 is pass, 45 to 65 is warning, 65 and up is fail.
        // RangeLookupFunction decides which side a shared boundary falls on.
        RangeLookupFunction<Double, Integer> cpuTempRange = new RangeLookupFunction<>(
                new RangeEntry<>(null, 45d, passColor),
                new RangeEntry<>(45d, 65d, warningColor),
                new RangeEntry<>(65d, null, failColor));

        RawValuePresenter<Double, String> cpuTempMapper = new RawValuePresenter<>(Parsers::parseDouble, celsiusFormatter, cpuTempRange);

        RawValuePresenter<Double, String> cpuLoadMapper2 = new RawValuePresenter<>(Parsers::parseDouble, percentFormatter,
                (val) -> textColor);

        // Storage speed below 100 MiB/s is a warning and above it a pass. The same table colours
        // the SD card speed result.
        RangeLookupFunction<Double, Integer> cacheSpeedMapper = new RangeLookupFunction<>(
                new RangeEntry<>(null, 100d, warningColor),
                new RangeEntry<>(100d, null, passColor));

        RawValuePresenter<Double, String> cacheSpeedMapper2 = new RawValuePresenter<>(Parsers::parseDouble, mibpsFormatter, cacheSpeedMapper);

        RawValuePresenter<Double, String> ramLoadMapper = new RawValuePresenter<>(Parsers::parseDouble, percentFormatter, (val) -> textColor);

        // RAM speed uses the same split with 1000 as the threshold.
        RangeLookupFunction<Double, Integer> ramSpeedMapper = new RangeLookupFunction<>(
                new RangeEntry<>(null, 1000d, warningColor),
                new RangeEntry<>(1000d, null, passColor));

        RawValuePresenter<Double, String> ramSpeedMapper2 = new RawValuePresenter<>(Parsers::parseDouble, mibpsFormatter, ramSpeedMapper);

        Map<String, Object> storageConfig = ObjectUtils.newHashMap("StorageDirectory_cfg", Session.getContext().getFilesDir());

        Map<String, Object> sdCardConfig = null;

        // sdCardConfig stays null unless a removable card path exists and more than one external
        // cache dir is reported. CacheDirectoryCheck then receives a null config.
        if (StorageInfo.getRemovableSdcardPath() != null)
        {
            File[] extPaths = Session.getContext().getExternalCacheDirs();

            File bestPath = null;

            if (extPaths.length > 1)
            {
                // the last external cache dir is taken as the removable card's
                for (File path : extPaths)
                {
                    bestPath = path;

                    Logger2.logObjects(new Object[]{">evalmgr extcache ", path.getAbsolutePath()});
                }

                Logger2.logObjects(new Object[]{">evalmgr ext sd dir ", bestPath.getAbsolutePath()});

                sdCardConfig = ObjectUtils.newHashMap("StorageDirectory_cfg", bestPath, "MaxFileSize_cfg", 0, "MaxDur_cfg", 3_000l);
            }
        }

        List<ProgressEvalItem> progressEvals = ObjectUtils.newArrayList(

                        new ProgressEvalItem(resources.getString(StringIds.cpu_load_eval),
                                resources.getString(StringIds.cpu_load_eval_result_description), UiUtils.getDrawable2(DrawableIds.ic_cpu_load),
                                new EvaluationDescriptor(CpuLoadEval.class, null, cpuLoadMapper).excludeFromScore(), 8),

                        new ProgressEvalItem(resources.getString(StringIds.cpu_temperature_eval),
                                resources.getString(StringIds.cpu_temperature_eval_result_description), UiUtils.getDrawable2(DrawableIds.ic_battery_temperature_v),
                                new EvaluationDescriptor(CpuTempEval.class, null, cpuTempMapper), 8),

                        new ProgressEvalItem(resources.getString(StringIds.weekly_reboots_eval),
                                resources.getString(StringIds.weekly_reboots_eval_result_description), UiUtils.getDrawable2(DrawableIds.ic_reboot_counter),
                                new EvaluationDescriptor(RebootCounterCheck.class, null), 8),

                        new ProgressEvalItem(resources.getString(StringIds.storage_load_eval),
                                resources.getString(StringIds.storage_load_eval_result_description), UiUtils.getDrawable2(DrawableIds.ic_storage_load_v),
                                new EvaluationDescriptor(StorageUsageCheck.class, null, cpuLoadMapper2).excludeFromScore()
                        ),

                        new ProgressEvalItem(resources.getString(StringIds.storage_speed_eval),
                                resources.getString(StringIds.storage_speed_eval_result_description), UiUtils.getDrawable2(DrawableIds.ic_storage_speed),
                                new EvaluationDescriptor(BufferSizeAltCheck.class, storageConfig, cacheSpeedMapper2), 8),

                        new ProgressEvalItem(resources.getString(StringIds.ram_load_eval),
                                resources.getString(StringIds.ram_load_eval_result_description), UiUtils.getDrawable2(DrawableIds.ic_ram_load),
                                new EvaluationDescriptor(RamEval.class, null, ramLoadMapper).excludeFromScore(), 8),

                        new ProgressEvalItem(resources.getString(StringIds.ram_speed_eval),
                                resources.getString(StringIds.ram_speed_eval_result_description), UiUtils.getDrawable2(DrawableIds.ic_ram_speed),
                                new EvaluationDescriptor(RamSpeedCheck.class, null, ramSpeedMapper2), 8),

                        new ProgressEvalItem(UiUtils.getString2(StringIds.sdcard_presence_eval_title),
                                UiUtils.getString2(StringIds.sdcard_presence_eval_result_description), UiUtils.getDrawable2(DrawableIds.ic_sd_card_v),
                                new EvaluationDescriptor(ExtSdCardMountCheck.class, null), 8)
        );

        RawValuePresenter<Double, String> sdCardUsageMapper = new RawValuePresenter<>(Parsers::parseDouble, percentFormatter,
                (val) -> textColor);

        // The SD card items are always added to the list. populateEvalSet flags them unsuitable
        // when they do not apply.
        progressEvals.add(new ProgressEvalItem(UiUtils.getString2(StringIds.sdcard_load_eval_title),
                UiUtils.getString2(StringIds.sdcard_load_eval_result_description), UiUtils.getDrawable2(DrawableIds.ic_sd_card_load_v),
                new EvaluationDescriptor(ExtSdCardUsageCheck.class, null, sdCardUsageMapper)));

        RawValuePresenter<Double, String> sdSpeedMapper = new RawValuePresenter<>(Parsers::parseDouble, mibpsFormatter, cacheSpeedMapper);

        progressEvals.add(new ProgressEvalItem(UiUtils.getString2(StringIds.sdcard_speed_eval_title),
                UiUtils.getString2(StringIds.sdcard_speed_eval_result_description), UiUtils.getDrawable2(DrawableIds.ic_sd_card_speed_v),
                new EvaluationDescriptor(CacheDirectoryCheck.class, sdCardConfig, sdSpeedMapper)));

        populateEvalSet(nonCyclicEvals, progressEvals, true);

        return new EvalGroup(resources.getString(StringIds.eval_set_hardware), resources.getString(StringIds.eval_info_hardware),
                UiUtils.getDrawable2(DrawableIds.ic_eval_hardware_v), progressEvals, nonCyclicEvals, "open_test_hardware_screen");
    }

    public static EvalGroup createEnergyEvalSet(Resources resources)
    {
        ArrayList<EvalItem> nonCyclicEvals = ObjectUtils.newArrayList(

                new EvalItem(resources.getString(StringIds.charging_eval_title),
                        resources.getString(StringIds.charging_eval_result_description), UiUtils.getDrawable2(DrawableIds.ic_charger),
                        new EvaluationDescriptor(ChargingEvalController.class, null)),

                new EvalItem(resources.getString(StringIds.wireless_charging_eval_title),
                        resources.getString(StringIds.wireless_charging_eval_result_description), UiUtils.getDrawable2(DrawableIds.ic_charging_wireless_old_v),
                        new EvaluationDescriptor(ChargingSpeedLegacyTest.class, null)),

                new EvalItem(UiUtils.getString2(StringIds.battery_discharge_eval),
                        UiUtils.getString2(StringIds.battery_discharge_eval_result_description), UiUtils.getDrawable2(android.R.drawable.ic_lock_idle_low_battery),
                        new EvaluationDescriptor(BatteryDischargeController.class, null).dontRunInSequence()),

                new EvalItem(UiUtils.getString2(StringIds.battery_charging_speed_eval),
                        UiUtils.getString2(StringIds.battery_charging_speed_result_description), UiUtils.getDrawable2(DrawableIds.ic_charging_speed_v),
                        new EvaluationDescriptor(ChargingSpeedTest.class, null).dontRunInSequence())


        );

        // Autonomy hours: below 12 is fail, 12 to 16 is warning, 16 and up is pass. Example: 14.5
        // gives warningColor.
        RangeLookupFunction<Double, Integer> autonomyRange = new RangeLookupFunction<>(
            new RangeEntry<>(null, 12d, failColor),
            new RangeEntry<>(12d, 16d, warningColor),
            new RangeEntry<>(16d, null, passColor));

        PatternFormatter<Double> hourPattern = new PatternFormatter<>(resources.getString(StringIds.time_in_hours_template));

        RawValuePresenter<Double, String> autonomyMapper = new BatteryAutonomyPresenter(hourPattern, autonomyRange);

        // Only the exact health value "HEALTHY" is coloured as pass, and every other value gets
        // failColor.
        MapLookupFunction<String, Integer> healthColors = new MapLookupFunction<>(ObjectUtils.newHashMap("HEALTHY", passColor), failColor);

        RawValuePresenter batteryHealthMapper = new RawValuePresenter(PassThrough.INSTANCE, StringPassThrough.INSTANCE, healthColors);

        // Battery temperature: below 45 is pass, 45 to 55 is warning, 55 and up is fail.
        RangeLookupFunction<Double, Integer> tempRange = new RangeLookupFunction<>(
            new RangeEntry<>(null, 45d, passColor),
            new RangeEntry<>(45d, 55d, warningColor),
            new RangeEntry<>(55d, null, failColor));

        RawValuePresenter<Double, String> batteryTempMapper = new RawValuePresenter<>(Parsers::parseDouble, celsiusFormatter, tempRange);

        List<ProgressEvalItem> progressEvals = ObjectUtils.newArrayList(

                new ProgressEvalItem(resources.getString(StringIds.battery_autonomy_eval),
                        resources.getString(StringIds.battery_autonomy_eval_result_description), UiUtils.getDrawable2(DrawableIds.ic_battery_autonomy_v),
                        new EvaluationDescriptor(BatteryAutonomyProbe.class, null, autonomyMapper), 8),

                new ProgressEvalItem(resources.getString(StringIds.battery_health_eval),
                        resources.getString(StringIds.battery_health_eval_result_description), UiUtils.getDrawable2(DrawableIds.ic_battery_health),
                        new EvaluationDescriptor(BatteryHealthEval.class, null, batteryHealthMapper), 8),

                new ProgressEvalItem(resources.getString(StringIds.battery_temperature_eval),
                        resources.getString(StringIds.battery_temperature_eval_result_description), UiUtils.getDrawable2(DrawableIds.ic_battery_temperature_v),
                        new EvaluationDescriptor(BatteryTempEval.class, null, batteryTempMapper), 8)

        );

        populateEvalSet(nonCyclicEvals, progressEvals, true);

        return new EvalGroup(resources.getString(StringIds.eval_set_energy), resources.getString(StringIds.eval_info_energy),
                UiUtils.getDrawable2(DrawableIds.ic_eval_energy_v), progressEvals, nonCyclicEvals, "open_test_battery_screen");
    }

    /**
     * Does nothing for null or empty input. A running sequence is cancelled before the new
     * descriptors are submitted, all on a pool thread.
     */
    public static void forceExecute(List<EvaluationDescriptor> descriptors)
    {
        Logger2.logObjects(">evalmgr - forcexec ", descriptors);

        if (descriptors != null && !descriptors.isEmpty())
        {
            ThreadHelper.executeOnThreadPool(() ->
            {
                try
                {
                    synchronized (lock)
                    {
                        // isSequenceIdle() is true when evalSequence is null, so a non-idle result
                        // guarantees the field is set here.
                        if (!isSequenceIdle())
                        {
                            evalSequence.cancelAll();
                        }
                    } // end sync
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                int descriptorCount = descriptors.size();

                EvaluationDescriptor[] toExecute = new EvaluationDescriptor[descriptorCount];

                if (submitEvals(descriptors.toArray(toExecute)))
                {
                    // A submission is treated as a full check when it holds at least as many
                    // descriptors as there are progress items across all groups. Only then is a
                    // start time recorded for onSequenceComplete to measure.
                    if (descriptorCount >= totalEvalCount)
                    {
                        sequenceStartMillis = SystemClock.elapsedRealtime();

                        Logger2.logObjects(">evalmgr - checking full test ", totalEvalCount, " evals @ " + sequenceStartMillis);
                    }
                }
            });
        } // end if
    }

    public static Consumer<BaseEvaluation> getListener()
    {
        return sequenceListener;
    }


    /**
     * Splits the descriptors into a background set (CallableEvaluation) and an assisted set
     * (ManagedEvaluation). Because CallableEvaluation is tested first, a class that is both goes
     * to the background set. A class that is neither is dropped without a message. The background
     * set is enqueued before the assisted set. The result is true if at least one enqueue
     * succeeded.
     */
    public static boolean submitEvals(EvaluationDescriptor... descriptors)
    {
        boolean handlersEnqueued = false;

        AssistedEvaluationSet assistedSet = new AssistedEvaluationSet<>();

        BackgroundEvaluationSet backgroundSet = new BackgroundEvaluationSet<>();

        for (int i = 0; i < descriptors.length; i++)
        {
            // true is the fallback passed to callOrDefaultLogged for the store check on this
            // class.
            Class evalClass = descriptors[i].evalClass;

            // evals not available through the store are skipped and reported
            if (!ObjectUtils.callOrDefaultLogged(() -> InAppStore.applyToStore((store) -> store.queryPurchase(evalClass, false)), true))
            {
                Logger2.logObjects(">evalmgr pro eval skipped ",  descriptors[i]);

                // A lone descriptor opens the store's purchase query and ends the loop. With
                // several descriptors, each skipped one produces a message and the rest still run.
                if (descriptors.length == 1)
                {
                    ActivityLauncher.broadcastAction(InAppStore.applyToStore((store) -> store.queryPurchase(evalClass)));

                    break;
                }
                else
                {
                    String template = UiUtils.getString2(StringIds.skipped_test_no_subscription_template);

                    // The name falls back to the class's simple name when no title can be looked
                    // up, and to "" when the class cannot be instantiated.
                    String evalName = "";

                    try
                    {
                        BaseEvaluation eval = (BaseEvaluation) descriptors[i].evalClass.newInstance();

                        evalName = ObjectUtils.callOrDefaultLogged(() -> UiUtils.getString2(EvalTitleMap.titleResFor(eval.getEvalId())),
                            evalClass.getSimpleName());
                    }
                    catch (Throwable ex)
                    {
                        Logger2.logObjects(">evalmgr submit threw ", ex);

                        evalName = "";
                    }

                    template = Formats.formatWithDefaultLocale(template, evalName);

                    ActivityLauncher.broadcastAction(new MessageAction(template));
                }

                continue;
            }

            if (CallableEvaluation.class.isAssignableFrom(descriptors[i].evalClass))
            {
                backgroundSet.descriptors.add(descriptors[i]);
            }
            else if (ManagedEvaluation.class.isAssignableFrom(descriptors[i].evalClass))
            {
                assistedSet.descriptors.add(descriptors[i]);
            }
        } // end for

        if (!backgroundSet.descriptors.isEmpty())
        {
            Logger2.logObjects(new Object[] { ">evalmgr enqueue bk evals " + backgroundSet });

            handlersEnqueued |= runSequenceOp(true, () -> evalSequence.enqueue(backgroundSet));
        }

        if (!assistedSet.descriptors.isEmpty())
        {
            Logger2.logObjects("enqueue assisted evals " + assistedSet);

            handlersEnqueued |= runSequenceOp(true, () -> evalSequence.enqueue(assistedSet));
        }

        return handlersEnqueued;
    }


    /**
     * Only status "1" maps to the success value. Every other status maps to the fail value.
     */
    static <I, O> MapLookupFunction<I, O> createStatusMap(O successLabel, O failLabel)
    {
        Map statusMap = ObjectUtils.newHashMap("1", successLabel);

        return new MapLookupFunction<>(statusMap, failLabel);
    }

    /**
     * Only the first camera id seen for each facing gets a card, so there are at most two cards,
     * each carrying that id as CameraId_cfg. Facing is compared through the localized cam_front
     * and cam_back strings, so those two must differ. The list is mutable because the hardware set
     * inserts into it.
     */
    @NonNull
    static List<EvalItem> createCameraFlashEvals()
    {
        List<EvalItem> backCamFlashCards = new ArrayList<>();

        List<String> supportedFacings = new ArrayList<>();

        String description = UiUtils.getString2(StringIds.cam_flash_eval_result_description);

        String facing;

        for (Object id : EvaluationRegistry.getCameraManager().getFlashCameraIds())
        {
            EvaluationDescriptor descriptor = new EvaluationDescriptor<>(FlashEval.class, ObjectUtils.newHashMap("CameraId_cfg", id));

            // Any facing value other than "Front Facing" is labelled as back.
            facing = UiUtils.getString2("Front Facing".equals(EvaluationRegistry.getCameraManager().getInfo(id).cameraName)
                    ? StringIds.cam_front : StringIds.cam_back);

            String title = String.format(UiUtils.getString2(StringIds.cam_flash_eval_camera_id_template), facing);

            // one flash card per facing
            if (!supportedFacings.contains(facing))
            {
                backCamFlashCards.add(new EvalItem(title, description, UiUtils.getDrawable2(DrawableIds.ic_flash_v), descriptor));

                supportedFacings.add(facing);
            }
        }

        return backCamFlashCards;
    }

    /**
     * Removes the first progress item whose descriptor equals the item's descriptor. Returns false
     * when none matches.
     */
    public static boolean removeEval(List<ProgressEvalItem> progressEvals, EvalItem item)
    {
        ProgressEvalItem found = null;

        for (ProgressEvalItem progressItem : progressEvals)
        {
            if (progressItem.getDescriptor().equals(item.getDescriptor()))
            {
                found = progressItem;

                break;
            }
        }

        return found != null && progressEvals.remove(found);
    }

    /**
     * Returns clean {@link EvalGroup} sets copied from the {@link #buildEvalSets()} method result.
     *
     * Each call builds the evaluation sets again and copies only their progress items into
     * fresh ones.
     *
     */
    public static List<EvalGroup> copyEvalSets(Context context)
    {
        // buildEvalSets reloads these values too. It also resets totalEvalCount and preloads the
        // result cache on every call. The copies carry no cards and a null action.
        loadResourceValues(context.getResources());

        List<EvalGroup> cleanSets = new ArrayList<>();

        for (EvalGroup releasedTestSet : buildEvalSets())
        {
            List<ProgressEvalItem> progressEvals = new ArrayList<>();

            for (final ProgressEvalItem t : releasedTestSet.progressItems)
            {
                progressEvals.add(new ProgressEvalItem(t, textColor));
            }

            cleanSets.add(new EvalGroup(releasedTestSet.name, releasedTestSet.description,
                    releasedTestSet.icon, progressEvals, Collections.EMPTY_LIST, null));
        }

        return cleanSets;
    }

    /**
     * The delta is the new duration minus the previous one. Example: previous 60000, new 54000
     * gives -6000. The first saved duration stores no delta.
     */
    public static void saveSequenceDuration(long value)
    {
        Long previousVal = EvalManager.fullCheckDurationPref.getValue();

        if (previousVal != null)
        {
            long delta = value - previousVal;

            fullCheckDeltaPref.setValue(delta);
        }

        Logger2.logObjects(">evalmgr - save duration ", value);

        EvalManager.fullCheckDurationPref.setValue(value);
    }

    /**
     * Returns true only when an active sequence exists and the checklist is complete, in which
     * case the handler resumes. An incomplete checklist reports the names to the sequence, then
     * shows err_no_permissions and returns false. With no active sequence it returns false with no
     * message.
     */
    public static boolean handlePermissionResult(Checklist checklist)
    {
        if (IdentityStore.getSmid() == null)
        {
            SupervisorAgent.start();
        }

        synchronized (EvalManager.lock)
        {
            if (evalSequence == null || evalSequence.isIdle())
            {
                return false;
            }

            if (checklist.isComplete())
            {
                Logger2.logObjects(new Object[]{">evalmgr - resuming handler from perm result"});

                evalSequence.resumeHandler();

                return true;
            }
            else
            {
                evalSequence.onPermissionsChanged(checklist.getNames());
            }

        }

        ActivityLauncher.broadcastAction(new MessageAction(Session.getContext().getString(StringIds.err_no_permissions)));

        return false;
    }


    /**
     * A negative isApplicable result is always cached in unsuitableDescriptors.
     * unsuitableFiltering only controls whether that cache is read. If instantiation or
     * isApplicable throws, the result is unsuitable but is not cached, so the check is tried again
     * next time. The descriptor class needs a public no-argument constructor.
     */
    public static boolean checkSuitable(EvalItem item, Context context, boolean unsuitableFiltering)
    {
        EvaluationDescriptor descriptor = item.getDescriptor();

        if (unsuitableFiltering && unsuitableDescriptors.contains(descriptor))
        {
            return false;
        }

        boolean suitable = false;

        try
        {
            BaseEvaluation eval = (BaseEvaluation) item.getDescriptor().evalClass.newInstance();

            suitable = eval.isApplicable(context);

            if (!suitable)
            {
                unsuitableDescriptors.add(descriptor);
            }
        }
        catch (Throwable ex)
        {}

        if (!suitable)
        {
            Logger2.logObjects(">evalmgr - found unsuitable eval ", descriptor);
        }

        return suitable;
    }

    /**
     * Only descriptors marked runInSequence are wrapped, and they are added pre-selected. No
     * duplicate check is made against the list.
     */
    public static boolean addSequenceEval(List<ProgressEvalItem> progressEvals, EvalItem item)
    {
        if (item.getDescriptor().runInSequence)
        {
            ProgressEvalItem card = new ProgressEvalItem(item, textColor);

            card.setSelected(true);

            progressEvals.add(card);

            return true;
        }

        return false;
    }

    /**
     * The first pass flags progress items already in the list and uses the caller's filtering
     * flag. The second pass always uses the cache and appends suitable run-in-sequence cards to
     * progressEvals, after the first pass, so appended items are not checked twice. Unsuitable
     * items are flagged, not removed. A throw on one item is swallowed so the other items are
     * still processed.
     */
    public static void populateEvalSet(List<? extends EvalItem> cards, List<ProgressEvalItem> progressEvals, boolean unsuitableFiltering)
    {
        Context context = Session.getContext();

        for (ProgressEvalItem item : progressEvals)
        {
            try
            {
                if (!checkSuitable(item, context, unsuitableFiltering))
                {
                    item.getDescriptor().unsuitable = true;
                }
            }
            catch (Throwable t)
            {}
        }

        for (EvalItem item : cards)
        {
            try
            {
                if (checkSuitable(item, context, true))
                {
                    addSequenceEval(progressEvals, item);
                }
                else
                {
                    item.getDescriptor().unsuitable = true;
                }
            }
            catch (Throwable t)
            {}
        }
    }

    public static void setRange(int rangeLow, int rangeHigh)
    {
        EvalManager.rangeLow = rangeLow;
        EvalManager.rangeHigh = rangeHigh;
    }

    /**
     * Returns null rather than an empty array when every permission is granted. Duplicates across
     * items collapse in the set, and the order of the returned array is not defined.
     */
    @Nullable
    public static <E extends Eligibility> String[] collectMissingPermissions(Context context, List<E> itemList, @Nullable Map<String, ?> config)
    {
        Logger2.logObjects(new Object[]{">evalmgr - assembling eval perms"});

        Set<String> missingPermissions = new HashSet<>(); // implicit dedup

        List<String> unassembledPermissions = new ArrayList<>();

        for (E item : itemList)
        {
            unassembledPermissions.addAll(Arrays.asList(item.getPermissions()));
        }

        for (String permission : unassembledPermissions)
        {
            if (!PermissionUtils.isGranted(context, permission))
            {
                missingPermissions.add(permission);
            }
        }

        return missingPermissions.isEmpty() ? null : missingPermissions.toArray(new String[missingPermissions.size()]);
    }


    /**
     * The key is the descriptor's toString(), as collected by collectEvalNames.
     */
    public static <T> TestResult<T> getEvalResult(@NonNull String evalId)
    {
        return EvalResultCache.getCachedResult(evalId);
    }

    @NonNull
    public static Map<String, ?> getEvalParams(Eligibility eligibility)
    {
        return timeoutConfig.configFor(eligibility);
    }

    /**
     * The task is returned even when no sequence exists, and in that case it is never scheduled.
     */
    @NonNull
    public static<E extends BaseEvaluation> TimeoutTask scheduleEval(@NonNull E evaluation, long timeout)
    {
        EvaluationTimeoutTask<E> task = new EvaluationTimeoutTask<>(evaluation, timeout);

        runSequenceOp(false, () -> evalSequence.scheduleTask(task));

        return task;
    }

    /**
     * Statuses are 1-based: 1 maps to labels[0]. Values out of range, or any call before
     * loadResourceValues, give "".
     */
    @NonNull
    public static String getStatusLabel(int resultStatus)
    {
        String[] labels = statusLabels;

        if (labels != null && resultStatus >= 1 && resultStatus <= labels.length)
        {
            return labels[resultStatus - 1];
        }
        else
        {
            return "";
        }
    }

    /**
     *
     * @return Returns a summary object built from all evaluation sets.
     *
     * @param evalSets The evaluation sets provided by the caller.
     *
     */
    public static OverallEvalStatus computeOverallStatus(List<EvalGroup> evalSets)
    {
        // Counting rule: every item whose descriptor affects progress counts as suitable, even
        // with no cached result. Only status "1" counts as passed, and any other status counts as
        // failed. Example: three such items with results "1", "4" and none give suitable 3, passed
        // 1, failed 1.
        int totalSuitableEvals = 0, totalPassedEvals = 0, totalFailedEvals = 0;

        Long newestStartTime = -1l;

        OverallEvalStatus dailyTestStatus = new OverallEvalStatus(totalSuitableEvals, totalPassedEvals, totalFailedEvals);

        for (EvalGroup set : evalSets)
        {
            int setSuitableEvals = 0, setPassedEvals = 0, setFailedEvals = 0;

            for (EvalItem item : set.progressItems)
            {
                if (item.getDescriptor().affectsProgress())
                {
                    TestResult result = EvalManager.getEvalResult(item.getDescriptor().toString());

                    if (result != null)
                    {
                        if ("1".equals(result.getResultStatus()))
                        {
                            ++setPassedEvals;
                        }
                        else
                        {
                            ++setFailedEvals;
                        }

                        try
                        {
                            // Long.parseLong throws on a null or non-numeric start time. That
                            // result still counts as passed or failed but leaves newestStartTime
                            // unchanged.
                            Long startTime = Long.parseLong(result.getStartTime());

                            if (newestStartTime < startTime)
                                newestStartTime = startTime;
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }

                    ++setSuitableEvals;
                }

            } // end for

            dailyTestStatus.setStatuses.add(new OverallEvalStatus.SetStatus(newestStartTime, setSuitableEvals, setPassedEvals, setFailedEvals));

            dailyTestStatus.totalSuitableEvals += setSuitableEvals;
            dailyTestStatus.totalPassedEvals += setPassedEvals;
            dailyTestStatus.totalFailedEvals += setFailedEvals;
        }

        return dailyTestStatus;
    }



}
