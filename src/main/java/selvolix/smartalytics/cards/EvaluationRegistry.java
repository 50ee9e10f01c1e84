/*
 * Builds the catalogue of device evaluations as groups of cards, each pairing a localized title,
 * description and icon with the evaluation it runs, mostly wrapped in an EvaluationDescriptor that
 * carries a config map and sometimes a value presenter. The category builders only construct
 * groups. initialize() calls ten of them once, keeps the result as the sections and indexes every
 * card and descriptor by the id reported by a throwaway instance of its evaluation class. The
 * public lookups (getCards, getSections, findCard, findDescriptor) each call initialize() first,
 * so no separate setup call is needed. Camera cards are built per physical camera from a lazily
 * created CameraController, and findDescriptor maps a camera record back to one camera through
 * findCameraDescriptor.
 */
package selvolix.smartalytics.cards;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.convert.Parsers;
import selvolix.smartalytics.convert.RangeEntry;
import selvolix.smartalytics.convert.RangeLookupFunction;
import selvolix.smartalytics.eval.model.EvaluationDescriptor;
import selvolix.smartalytics.camera.CameraController;
import selvolix.smartalytics.camera.CameraDirectorFactory;
import selvolix.smartalytics.camera.CameraEvaluation;
import selvolix.smartalytics.connectivity.BluetoothEval;
import selvolix.smartalytics.connectivity.CellularEval;
import selvolix.smartalytics.connectivity.SpeedTestEvaluation;
import selvolix.smartalytics.connectivity.WifiEvaluation;
import selvolix.smartalytics.evaluation.screen.DisplayEvalTest;
import selvolix.smartalytics.evaluation.screen.GhostTouchTest;
import selvolix.smartalytics.evaluation.screen.MultiTouchTest;
import selvolix.smartalytics.evaluation.screen.PixelEvalTest;
import selvolix.smartalytics.autonomy.BatteryDischargeController;
import selvolix.smartalytics.autonomy.BatteryHealthEval;
import selvolix.smartalytics.autonomy.BatteryTempEval;
import selvolix.smartalytics.autonomy.ChargingEvalController;
import selvolix.smartalytics.autonomy.ChargingSpeedLegacyTest;
import selvolix.smartalytics.autonomy.ChargingSpeedTest;
import selvolix.smartalytics.benchmark.BufferSizeCheck;
import selvolix.smartalytics.benchmark.BufferSizeThirdCheck;
import selvolix.smartalytics.benchmark.RamReadSpeedCheck;
import selvolix.smartalytics.benchmark.RamSpeedTest;
import selvolix.smartalytics.benchmark.RebootCounterCheck;
import selvolix.smartalytics.benchmark.ScratchDirectoryCheck;
import selvolix.smartalytics.evaluation.hardware.CpuTempEval;
import selvolix.smartalytics.benchmark.StorageUsageCheck;
import selvolix.smartalytics.benchmark.TempDirectoryCheck;
import selvolix.smartalytics.benchmark.UsbHostCheck;
import selvolix.smartalytics.benchmark.VibratorCheck;
import selvolix.smartalytics.benchmark.FingerprintEval;
import selvolix.smartalytics.benchmark.GpsEval;
import selvolix.smartalytics.benchmark.HardwareButtonEval;
import selvolix.smartalytics.benchmark.NfcEval;
import selvolix.smartalytics.benchmark.RamEval;
import selvolix.smartalytics.evaluation.BaseEvaluation;
import selvolix.smartalytics.evaluation.DrawableRes2;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.evaluation.items.EvalGroup;
import selvolix.smartalytics.evaluation.items.EvalItem;
import selvolix.smartalytics.evaluation.items.RamEvalGroup;
import selvolix.smartalytics.security.KeyguardSecureCheck;
import selvolix.smartalytics.sensors.AccelerometerEval;
import selvolix.smartalytics.sensors.CompassEval;
import selvolix.smartalytics.sensors.GyroscopeEval;
import selvolix.smartalytics.sensors.LightSensorEval;
import selvolix.smartalytics.sensors.ProximityEval;
import selvolix.smartalytics.eval.permission.EarpieceEvaluation;
import selvolix.smartalytics.eval.permission.GenericPermissionEval;
import selvolix.smartalytics.eval.permission.HeadphonesEvaluation;
import selvolix.smartalytics.eval.permission.MicrophoneEvaluation;
import selvolix.smartalytics.eval.permission.MicrophoneEvaluation2;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.device.StorageInfo;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.core.logging.Logger2;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class EvaluationRegistry {
    /**
     * Groups built by initialize(), in display order; getSections() returns this list itself.
     */
    private static List<EvalGroup> sections;
    /**
     * Card per evaluation id, filled only from section cards; a later card resolving to the same
     * id replaces an earlier one.
     */
    private static Map<Integer, EvalItem> cardsById;
    /**
     * Descriptor per evaluation id for section cards; being non-null is also the flag initialize()
     * checks to skip rebuilding.
     */
    private static Map<Integer, EvaluationDescriptor> descriptorsById;
    /**
     * Union of descriptorsById and the system category's descriptors; this is the map
     * findDescriptor reads.
     */
    private static Map<Integer, EvaluationDescriptor> allDescriptors;

    /**
     * Created on first demand by getCameraManager(); while the factory returns null it stays null
     * and creation is retried on the next call.
     */
    private static CameraController cameraManager;

    /**
     * Battery charging and discharging cards; only the discharge and charging-speed descriptors
     * are flagged with dontRunInSequence.
     */
    public static EvalGroup chargingCategory() {
        List<EvalItem> list = ObjectUtils.newArrayList(
                new EvalItem(
                        UiUtils.getString2(StringRes2.charging_eval_title),
                        UiUtils.getString2(StringRes2.charging_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_charging_wired_v),
                        new EvaluationDescriptor<>(ChargingEvalController.class, null)
                ),
                new EvalItem(
                        UiUtils.getString2(StringRes2.wireless_charging_eval_title),
                        UiUtils.getString2(StringRes2.wireless_charging_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_charging_wireless_v),
                        new EvaluationDescriptor<>(ChargingSpeedLegacyTest.class, null)
                ),
                new EvalItem(
                        UiUtils.getString2(StringRes2.battery_discharge_eval),
                        UiUtils.getString2(StringRes2.battery_discharge_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_discharging_speed_v),
                        new EvaluationDescriptor<>(BatteryDischargeController.class, null).dontRunInSequence()
                ),
                new EvalItem(
                        UiUtils.getString2(StringRes2.battery_charging_speed_eval),
                        UiUtils.getString2(StringRes2.battery_charging_speed_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_charging_speed_v),
                        new EvaluationDescriptor<>(ChargingSpeedTest.class, null).dontRunInSequence()
                )
        );
        return new RamEvalGroup(list);
    }

    /**
     * Evaluations that initialize() registers only in allDescriptors: findDescriptor can resolve
     * them, but they appear in no section and get no entry in cardsById. When two entries resolve
     * to the same id, the later put wins.
     */
    public static EvalGroup systemCategory() {
        Vector<EvalItem> list = ObjectUtils.newVector(
                new EvalItem(
                        UiUtils.getString2(StringRes2.cell_signal_eval),
                        UiUtils.getString2(StringRes2.cellular_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_cell_signal_v),
                        new EvaluationDescriptor<>(CellularEval.class, null)
                ),
                new EvalItem(
                        UiUtils.getString2(StringRes2.bluetooth_eval_title),
                        UiUtils.getString2(StringRes2.bluetooth_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_bluetooth),
                        new EvaluationDescriptor<>(BluetoothEval.class, null)
                ),
                new EvalItem(
                        UiUtils.getString2(StringRes2.battery_temperature_eval),
                        UiUtils.getString2(StringRes2.battery_temperature_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_battery_temperature_v),
                        new EvaluationDescriptor<>(BatteryTempEval.class, null)
                ),
                new EvalItem(
                        UiUtils.getString2(StringRes2.battery_health_eval),
                        UiUtils.getString2(StringRes2.battery_health_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_battery_health),
                        new EvaluationDescriptor<>(BatteryHealthEval.class, null)
                ),
                new EvalItem(
                        UiUtils.getString2(StringRes2.storage_load_eval),
                        UiUtils.getString2(StringRes2.storage_load_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_storage_load_v),
                        new EvaluationDescriptor<>(StorageUsageCheck.class, null)
                ),
                new EvalItem(
                        UiUtils.getString2(StringRes2.weekly_reboots_eval),
                        UiUtils.getString2(StringRes2.weekly_reboots_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_reboot_counter),
                        new EvaluationDescriptor<>(RebootCounterCheck.class, null)
                ),
                new EvalItem(
                        UiUtils.getString2(StringRes2.cpu_temperature_eval),
                        UiUtils.getString2(StringRes2.cpu_temperature_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_battery_temperature_v),
                        new EvaluationDescriptor<>(CpuTempEval.class, null)
                ),
                new EvalItem(
                        UiUtils.getString2(StringRes2.ram_load_eval),
                        UiUtils.getString2(StringRes2.ram_load_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_ram_load),
                        new EvaluationDescriptor<>(RamEval.class, null)
                ),
                new EvalItem(
                        UiUtils.getString2(StringRes2.storage_load_eval),
                        UiUtils.getString2(StringRes2.storage_load_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_storage_load_v),
                        new EvaluationDescriptor<>(StorageUsageCheck.class, null)
                )
        );
        return new RamEvalGroup(list);
    }

    /**
     * Resulting order: the hardware button card first, then whatever
     * EvalManager.createCameraFlashEvals() returns, then vibrator and USB host.
     */
    public static EvalGroup hardwareCategory() {
        EvaluationDescriptor<HardwareButtonEval> buttonDescriptor = new EvaluationDescriptor<>(HardwareButtonEval.class, null);

        // The returned list is modified below (an insert at index 0 and two appends), so it has to
        // be a mutable list.
        List<EvalItem> list = EvalManager.createCameraFlashEvals();

        list.add(0, new EvalItem(
                UiUtils.getString2(StringRes2.hardware_button_eval_title),
                UiUtils.getString2(StringRes2.hardware_button_eval_result_description),
                UiUtils.getDrawable2(DrawableRes2.ic_hardware_buttons_v),
                buttonDescriptor)
        );

        list.add(
                new EvalItem(
                        UiUtils.getString2(StringRes2.vibrator_eval_title),
                        UiUtils.getString2(StringRes2.vibrator_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_vibrator_v),
                        new EvaluationDescriptor<>(VibratorCheck.class, null)
                )
        );

        list.add(
                new EvalItem(
                        UiUtils.getString2(StringRes2.usb_host_eval_title),
                        UiUtils.getString2(StringRes2.usb_host_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_usb_v),
                        new EvaluationDescriptor<>(UsbHostCheck.class, null)
                )
        );

        return new RamEvalGroup(list);
    }

    /**
     * One card per camera the controller reports; the group is empty when no controller is
     * available.
     */
    public static EvalGroup cameraCategory() {
        List<EvalItem> list = buildCameraCards(Session.getResources());
        return new RamEvalGroup(list);
    }

    /**
     * initialize() does not put this group into the sections. NFC and GPS therefore get no id
     * entries from it, and Bluetooth is registered through the system category instead.
     */
    public static EvalGroup wirelessCategory() {
        List<EvalItem> list = ObjectUtils.newArrayList(
                new EvalItem(
                        UiUtils.getString2(StringRes2.nfc_eval_title),
                        UiUtils.getString2(StringRes2.nfc_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_nfc_v),
                        new EvaluationDescriptor<>(NfcEval.class, null)
                ),
                new EvalItem(
                        UiUtils.getString2(StringRes2.bluetooth_eval_title),
                        UiUtils.getString2(StringRes2.bluetooth_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_bluetooth),
                        new EvaluationDescriptor<>(BluetoothEval.class, null)
                ),
                new EvalItem(
                        UiUtils.getString2(StringRes2.gps_eval_title),
                        UiUtils.getString2(StringRes2.gps_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_gps),
                        new EvaluationDescriptor<>(GpsEval.class, null)
                )


        );
        return new RamEvalGroup(list);
    }

    /**
     * These cards are given the evaluation class itself rather than an EvaluationDescriptor;
     * initialize() still reads item.getDescriptor() for them, as for every other card.
     */
    public static EvalGroup displayCategory() {
        List<EvalItem> list = ObjectUtils.newArrayList(
                new EvalItem(
                        UiUtils.getString2(StringRes2.display_eval_title),
                        UiUtils.getString2(StringRes2.display_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_touch_v),
                        DisplayEvalTest.class
                ),
                new EvalItem(
                        UiUtils.getString2(StringRes2.ghost_touch_eval_title),
                        UiUtils.getString2(StringRes2.ghost_touch_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_ghost_touch_v),
                        GhostTouchTest.class
                ),
                new EvalItem(
                        UiUtils.getString2(StringRes2.pixel_eval_title),
                        UiUtils.getString2(StringRes2.pixel_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_eval_display_v),
                        PixelEvalTest.class
                ),
                new EvalItem(
                        UiUtils.getString2(StringRes2.multitouch_eval_title),
                        UiUtils.getString2(StringRes2.multitouch_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_multitouch_v),
                        MultiTouchTest.class
                )
        );
        return new RamEvalGroup(list);
    }

    /**
     * Triggers lazy setup, then returns the HashMap's values view. Its iteration order is not the
     * section order, and it reflects the map itself rather than a copy.
     */
    public static Collection<EvalItem> getCards() {
        initialize();
        return cardsById.values();
    }

    public static CameraController getCameraManager() {
        if (cameraManager == null)
            cameraManager = CameraDirectorFactory.create();

        return cameraManager;
    }

    /**
     * Returns the shared list itself, so a change made by one caller is seen by every later
     * caller.
     */
    public static List<EvalGroup> getSections() {
        initialize();
        return sections;
    }

    /**
     * Runs once per process. The early return keys on descriptorsById, which is assigned before
     * any group is built. The method is package-private, and the public lookups call it
     * themselves.
     */
    static void initialize() {
        if (descriptorsById != null)
            return;

        descriptorsById = new HashMap<>();
        cardsById = new HashMap<>();

        allDescriptors = new HashMap<>();

        // Section order as shown to callers. Building these groups reads strings and drawables
        // and, through cameraCategory(), queries the camera controller.
        sections = ObjectUtils.newVector(
                chargingCategory(),
                cameraCategory(),
                displayCategory(),
                hardwareCategory(),
                internetCategory(),
                memoryCategory(),
                wifiCategory(),
                sensorsCategory(),
                audioCategory(),
                storageCategory()
        );

        // Each evaluation class is instantiated through its no-argument constructor only to ask
        // for its id, and the instance is then dropped. Any Throwable (no accessible constructor,
        // a constructor failure, a failed cast) skips the card, so it is absent from both maps and
        // findCard later reports it as missing.
        for (EvalGroup section : sections) {
            for (EvalItem item : section.getAllItems()) {

                EvaluationDescriptor descriptor = item.getDescriptor();
                try {
                    BaseEvaluation evaluation = (BaseEvaluation) descriptor.evalClass.newInstance();
                    // HashMap.put lets a later card with the same id replace the earlier one in
                    // both maps. For example, if the CameraEvaluation instances of two camera
                    // cards report one id, only the last camera's card and descriptor remain.
                    descriptorsById.put(evaluation.getEvalId(), descriptor);
                    cardsById.put(evaluation.getEvalId(), item);
                } catch (Throwable e) {
                    // evaluations that cannot be instantiated are not registered
                }
            }
        }
        // Copied after the section loop, so system entries added next can override a section entry
        // with the same id in allDescriptors, but never in descriptorsById.
        allDescriptors.putAll(descriptorsById);

        // system evaluations are only resolvable by id, they are not shown as sections
        for (EvalItem item : systemCategory().getAllItems()) {
            EvaluationDescriptor descriptor = item.getDescriptor();
            try {
                BaseEvaluation evaluation = (BaseEvaluation) descriptor.evalClass.newInstance();
                // systemCategory() builds a fresh group on each call, so these descriptors are new
                // objects, distinct from any section descriptor for the same evaluation class.
                allDescriptors.put(evaluation.getEvalId(), item.getDescriptor());
            } catch (Throwable e) {
                // evaluations that cannot be instantiated are not registered
            }
        }
    }

    /**
     * A single speed-test card, built with the three-argument descriptor constructor with no
     * config and no presenter, and excluded from sequential runs.
     */
    public static EvalGroup internetCategory() {
        List<EvalItem> list = ObjectUtils.newArrayList(
                new EvalItem(
                        UiUtils.getString2(StringRes2.internet_speed_eval_title),
                        UiUtils.getString2(StringRes2.internet_connection_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_internet_speed_v),
                        new EvaluationDescriptor<>(SpeedTestEvaluation.class, null, null).dontRunInSequence()
                )
        );
        return new RamEvalGroup(list);
    }

    public static EvalGroup memoryCategory() {
        // Two ranges split at 1000 on the parsed speed: a reading of 500 falls in the first and
        // gets EvalManager.warningColor, while 1500 falls in the second and gets passColor.
        RangeLookupFunction ratingScheme = new RangeLookupFunction<>(
                new RangeEntry<>(null, 1000d, EvalManager.warningColor),
                new RangeEntry<>(1000d, null, EvalManager.passColor)
        );
        // One presenter instance is shared by both RAM cards; it combines Parsers.parseDouble for
        // the raw value, EvalManager.mibpsFormatter for display and the rating scheme above.
        EvalManager.RawValuePresenter speedSpec = new EvalManager.RawValuePresenter<>(Parsers::parseDouble, EvalManager.mibpsFormatter, ratingScheme);
        Vector<EvalItem> list = ObjectUtils.newVector(
                new EvalItem(
                        UiUtils.getString2(StringRes2.ram_read_speed_eval),
                        UiUtils.getString2(StringRes2.ram_read_speed_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_memory_read_speed_v),
                        new EvaluationDescriptor<>(RamSpeedTest.class, null, speedSpec)
                ),
                new EvalItem(
                        UiUtils.getString2(StringRes2.ram_write_speed_eval),
                        UiUtils.getString2(StringRes2.ram_write_speed_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_memory_write_speed_v),
                        new EvaluationDescriptor<>(RamReadSpeedCheck.class, null, speedSpec)
                )
        );
        return new RamEvalGroup(list);
    }

    public static EvalGroup wifiCategory() {
        List<EvalItem> list = ObjectUtils.newVector(
                new EvalItem(
                        UiUtils.getString2(StringRes2.wifi_eval_title),
                        UiUtils.getString2(StringRes2.wifi_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_wifi_scan_v),
                        new EvaluationDescriptor<>(WifiEvaluation.class, null)
                ),
                new EvalItem(
                        UiUtils.getString2(StringRes2.screen_lock_eval_title),
                        UiUtils.getString2(StringRes2.screen_lock_eval_set),
                        UiUtils.getDrawable2(DrawableRes2.ic_screen_lock_v),
                        new EvaluationDescriptor<>(KeyguardSecureCheck.class, null)
                )
        );
        return new RamEvalGroup(list);
    }

    public static EvalGroup sensorsCategory() {
        List<EvalItem> list = ObjectUtils.newArrayList(
                new EvalItem(
                        UiUtils.getString2(StringRes2.light_sensor_eval_title),
                        UiUtils.getString2(StringRes2.light_sensor_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_light_sensor),
                        LightSensorEval.class
                ),
                new EvalItem(
                        UiUtils.getString2(StringRes2.prox_sensor_title),
                        UiUtils.getString2(StringRes2.prox_sensor_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_proximity_v),
                        ProximityEval.class
                ),
                new EvalItem(
                        UiUtils.getString2(StringRes2.accelerometer_eval_title),
                        UiUtils.getString2(StringRes2.accelerometer_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_accelerometer_v),
                        AccelerometerEval.class
                ),
                new EvalItem(
                        UiUtils.getString2(StringRes2.compass_eval_title),
                        UiUtils.getString2(StringRes2.compass_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_compass_v),
                        CompassEval.class
                ),
                new EvalItem(
                        UiUtils.getString2(StringRes2.gyroscope_eval_title),
                        UiUtils.getString2(StringRes2.gyroscope_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_gyroscope_v),
                        GyroscopeEval.class
                ),
                new EvalItem(
                        UiUtils.getString2(StringRes2.fingerprint_eval_title),
                        UiUtils.getString2(StringRes2.fingerprint_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_fingerprint_v),
                        FingerprintEval.class
                )
        );
        return new RamEvalGroup(list);
    }

    /**
     * The speaker card is backed by GenericPermissionEval, and the secondary microphone card
     * reuses the primary microphone's description string.
     */
    public static EvalGroup audioCategory() {
        List<EvalItem> list = ObjectUtils.newArrayList(
                new EvalItem(
                        UiUtils.getString2(StringRes2.microphone_eval_title),
                        UiUtils.getString2(StringRes2.microphone_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_microphone_v),
                        MicrophoneEvaluation.class
                ),
                new EvalItem(
                        UiUtils.getString2(StringRes2.microphones_secondary_eval_title),
                        UiUtils.getString2(StringRes2.microphone_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_microphone_secondary_v),
                        MicrophoneEvaluation2.class
                ),
                new EvalItem(
                        UiUtils.getString2(StringRes2.earpiece_eval_title),
                        UiUtils.getString2(StringRes2.earpiece_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_earpiece_v),
                        EarpieceEvaluation.class
                ),
                new EvalItem(
                        UiUtils.getString2(StringRes2.speaker_eval_title),
                        UiUtils.getString2(StringRes2.speaker_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_speakers_v),
                        GenericPermissionEval.class
                ),
                new EvalItem(
                        UiUtils.getString2(StringRes2.headphones_eval_title),
                        UiUtils.getString2(StringRes2.headphones_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_headphones_v),
                        HeadphonesEvaluation.class
                )
        );
        return new RamEvalGroup(list);
    }

    /**
     * Always holds internal-storage read and write cards. Sd-card read and write cards are added
     * only when a removable card path is reported and a usable external cache directory is found,
     * so the group has two or four items.
     */
    public static EvalGroup storageCategory() {
        List<EvalItem> list = new ArrayList<>();

        // Same split as the memory scheme but at 100: a reading of 80 gets warningColor, 250 gets
        // passColor.
        RangeLookupFunction ratingScheme = new RangeLookupFunction<>(
                new RangeEntry<>(null, 100d, EvalManager.warningColor),
                new RangeEntry<>(100d, null, EvalManager.passColor)
        );
        // Stays null unless sd detection below succeeds, and that null is what leaves the sd cards
        // out at the end.
        Map sdcardConfig = null;
        // Both internal-storage cards share this config, which points them at the app's private
        // files directory under the StorageDirectory_cfg key.
        Map storageDirConfig = ObjectUtils.newHashMap(
                "StorageDirectory_cfg", Session.getContext().getFilesDir()
        );

        EvalManager.RawValuePresenter speedSpec = new EvalManager.RawValuePresenter<>(Parsers::parseDouble, EvalManager.mibpsFormatter, ratingScheme);

        list.add(new EvalItem(
                UiUtils.getString2(StringRes2.storage_read_speed_eval),
                UiUtils.getString2(StringRes2.storage_speed_eval_result_description),
                UiUtils.getDrawable2(DrawableRes2.ic_storage_read_speed_v),
                new EvaluationDescriptor<>(BufferSizeCheck.class, storageDirConfig, speedSpec)
        ));
        list.add(
                new EvalItem(
                        UiUtils.getString2(StringRes2.storage_write_speed_eval),
                        UiUtils.getString2(StringRes2.storage_speed_eval_result_description),
                        UiUtils.getDrawable2(DrawableRes2.ic_storage_write_speed_v),
                        new EvaluationDescriptor<>(BufferSizeThirdCheck.class, storageDirConfig, speedSpec)
                )
        );

        // A null result, whether returned by the query or the given default, skips sd detection
        // entirely.
        String sdcardPath = (String) ObjectUtils.callOrDefaultLogged(() -> StorageInfo.getRemovableSdcardPath(), null);
        if (sdcardPath != null) {
            try {
                // getExternalCacheDirs lists primary external storage first. An entry can be null
                // when its storage is not currently available, hence the null check in the loop.
                File[] sdDir = Session.getContext().getExternalCacheDirs();
                // A single entry means only primary storage is present, so no sd config is built.
                if (sdDir.length > 1) {
                    // the last available external cache dir is taken as the removable card
                    File selected = null;
                    // Keeps overwriting selected, ending on the last non-null entry; for [primary,
                    // card] the card's cache dir is chosen.
                    for (File file : sdDir) {
                        if (file == null)
                            continue;
                        Logger2.logObjects(">evalmgr extcache ", file.getAbsolutePath());
                        selected = file;
                    }
                    if (selected != null) {
                        Logger2.logObjects(">evalmgr ext sd dir ", selected.getAbsolutePath());
                        // Points at the chosen directory and adds MaxFileSize_cfg and MaxDur_cfg,
                        // keys the internal-storage config does not set; the descriptor passes
                        // them on to the sd evaluations.
                        sdcardConfig = ObjectUtils.newHashMap(
                                "StorageDirectory_cfg", selected,
                                "MaxFileSize_cfg", 0,
                                "MaxDur_cfg", 3000L
                        );
                    }
                }
            } catch (Throwable e) {
                // Any failure during detection, including a null array reaching the length check,
                // is logged and leaves sdcardConfig null.
                Logger2.logThrowable(">evlstctg sd detection threw ", e);
            }
        }

        // A fresh presenter with the same scheme, so the sd cards do not share a presenter
        // instance with the internal-storage cards.
        speedSpec = new EvalManager.RawValuePresenter<>(Parsers::parseDouble, EvalManager.mibpsFormatter, ratingScheme);

        // Both sd cards share sdcardConfig, so they target the same directory.
        if (sdcardConfig != null) {
            list.add(new EvalItem(
                    UiUtils.getString2(StringRes2.sdcard_read_speed_eval_title),
                    UiUtils.getString2(StringRes2.sdcard_speed_eval_result_description),
                    UiUtils.getDrawable2(DrawableRes2.ic_sd_card_speed_v),
                    new EvaluationDescriptor<>(ScratchDirectoryCheck.class, sdcardConfig, speedSpec))
            );
            list.add(
                    new EvalItem(
                            UiUtils.getString2(StringRes2.sdcard_write_speed_eval_title),
                            UiUtils.getString2(StringRes2.sdcard_speed_eval_result_description),
                            UiUtils.getDrawable2(DrawableRes2.ic_sd_card_speed_v),
                            new EvaluationDescriptor<>(TempDirectoryCheck.class, sdcardConfig, speedSpec)
                    )
            );
        }
        return new RamEvalGroup(list);
    }

    /**
     * Resolves a stored result back to its descriptor. For id 10700 the record's CameraId_cfg is
     * read: a leading 'f' selects front cameras, any other first character selects back cameras,
     * and the rest is parsed as a 1-based ordinal, so "f2" asks for the second front camera. All
     * other ids go straight to allDescriptors, which also covers system evaluations.
     */
    @Nullable
    public static EvaluationDescriptor findDescriptor(int id, @Nullable JsonObject record) {
        EvaluationDescriptor descriptor = null;
        initialize();

        // camera evaluations are resolved from the camera id stored in the record
        if (id == 10700) {
            try {
                String id1 = record.get("CameraId_cfg").getAsString();
                descriptor = findCameraDescriptor(id1.startsWith("f"), Integer.parseInt(id1.substring(1)));
            } catch (Throwable e) {
                Logger2.logThrowable(">evlcat get camera descriptor threw ", e);
            }

            // Reached when the record was null, the key was missing, the number did not parse, the
            // camera lookup threw, or no camera of that facing exists; it falls back to the plain
            // allDescriptors entry.
            if (descriptor == null)
                descriptor = allDescriptors.get(id);
            return descriptor;
        }

        return allDescriptors.get(id);
    }

    /**
     * Builds one card per id returned by getFaceCameraIds(), in that order, each with its own
     * descriptor whose CameraId_cfg holds the raw camera id object. Strings come from the given
     * Resources and icons from UiUtils.
     */
    @NonNull
    static List<EvalItem> buildCameraCards(Resources res) {
        List<EvalItem> cameraCards = new ArrayList<>();
        Drawable frontIcon = UiUtils.getDrawable2(DrawableRes2.ic_camera_front_v);
        Drawable backIcon = UiUtils.getDrawable2(DrawableRes2.ic_camera_back_v);
        String frontIdStr = res.getString(StringRes2.cam_eval_camera_id_front_template);
        String backIdStr = res.getString(StringRes2.cam_eval_camera_id_back_template);
        String description = res.getString(StringRes2.cam_eval_result_description);

        if (getCameraManager() != null) {
            // Separate counters for back (i) and front (f) cameras, both starting at 1.
            int i = 1;
            int f = 1;

            for (Object camId : getCameraManager().getFaceCameraIds()) {
                boolean isFront = getCameraManager().isFrontFacing(camId);

                EvaluationDescriptor descriptor = new EvaluationDescriptor<>(
                        CameraEvaluation.class,
                        ObjectUtils.newHashMap("CameraId_cfg", camId)
                );

                // short ids are replaced by a per-facing counter; the first camera of a facing gets no number
                String id = camId.toString();
                if (id.length() <= 1) {
                    if (isFront)
                        id = String.valueOf(f++);
                    else {
                        id = String.valueOf(i);
                        i++;
                    }
                    // Example: back ids "0" and "2" take counters 1 and 2 and are captioned with
                    // "" and "2", and a first front id "1" also becomes "". Ids of two or more
                    // characters are shown unchanged and do not advance either counter.
                    id = "1".equals(id) ? "" : id;
                }

                // The chosen id is substituted with String.format into the front or back template
                // read from resources.
                String caption = isFront ?
                        String.format(frontIdStr, id) :
                        String.format(backIdStr, id);

                EvalItem card = new EvalItem(
                        caption,
                        description,
                        isFront ? frontIcon : backIcon,
                        descriptor
                );

                cameraCards.add(card);
            }
        }

        return cameraCards;
    }

    /**
     * Walks getFaceCameraIds() in order, decrementing the ordinal for each camera whose facing
     * matches and remembering that camera, and stops once the ordinal reaches zero. Example with
     * [0 back, 1 front, 2 back, 3 front], front=true and id=2: camera 1 brings id to 1 and camera
     * 3 to 0, so camera 3 is used. With fewer matches than asked the last match is used, and with
     * no match the result is null. A new descriptor is built on every call.
     */
    @Nullable
    public static EvaluationDescriptor findCameraDescriptor(boolean front, int id) {
        EvaluationDescriptor descriptor = null;

        Object lastApiId = null;
        for (Object apiCameraId : EvaluationRegistry.getCameraManager().getFaceCameraIds()) {
            if (getCameraManager().isFrontFacing(apiCameraId) == front) {
                id--;
                lastApiId = apiCameraId;
            }

            // The check runs after every camera, matching or not; with an ordinal of zero or less
            // the loop stops after the first camera, which is used only if its facing matches.
            if (id <= 0)
                break;
        }

        if (lastApiId != null)
            descriptor = new EvaluationDescriptor<>(
                    CameraEvaluation.class,
                    ObjectUtils.newHashMap("CameraId_cfg", lastApiId)
            );

        return descriptor;
    }

    /**
     * Only section cards are present, so system evaluations that findDescriptor can resolve, and
     * evaluations that failed to instantiate, yield null here. Each miss sends an analytics event
     * named test_init_fail_ followed by the id, e.g. test_init_fail_42.
     */
    @Nullable
    public static EvalItem findCard(int id) {
        initialize();
        EvalItem c = cardsById.get(id);
        if (c == null)
            Analytics2.trackName("test_init_fail_" + id);
        return c;
    }
}
