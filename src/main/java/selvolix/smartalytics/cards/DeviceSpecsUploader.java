package selvolix.smartalytics.cards;

import android.graphics.Point;
import android.os.Build;
import android.view.Display;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.JsonMapper;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.device.DeviceInfoUtils;
import selvolix.smartalytics.device.DisplayInfo;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.camera.CameraController;
import selvolix.smartalytics.camera.CameraDirectorFactory;
import selvolix.smartalytics.camera.CameraInfo;
import selvolix.smartalytics.battery.BatteryStats;
import selvolix.smartalytics.battery.DeviceInfo;
import selvolix.smartalytics.battery.DeviceInfo2;
import selvolix.smartalytics.tool.core.monitor.DeviceMonitorService;
import selvolix.smartalytics.tool.core.settings.UserSettings;
import selvolix.smartalytics.tool.net.BackendApi;

import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.Objects;

public class DeviceSpecsUploader {

    public static String gpuVendor;
    public static String gpuRenderer;
    private static JsonObject lastSpecs;

    @Nullable
    public static Object uploadCurrentSpecs() {
        Object specs = null;
        try {
            if (DeviceMonitorService.isRunning()) {
                ThreadHelper.executeOnThreadPool(() -> {
                    JsonObject simpleSpecs = buildSpecs();
                    Logger2.logObjects(">devspechk uploading dev specs ", JsonMapper.toJsonString(simpleSpecs));
                    Pair<Integer, ?> result = BackendApi.postDeviceSpecs(simpleSpecs);

                    if (result != null) {
                        Logger2.logObjects(">devspechk upload dev specs result ", result);
                        if (Objects.equals(result.first, 200)) {
                            UserSettings.deviceSpecsUploaded.setValue(true);
                            Logger2.logObjects(">devspechk marked dev specs upload");
                        }
                    }
                });
            }
        } catch (Throwable e) {
            Logger2.logObjects("dev specs json parse threw " + e.toString());
        }
        return specs;
    }

    public static JsonObject buildSpecs() {
        lastSpecs = new JsonObject();

        try {
            lastSpecs.addProperty("Brand", DeviceInfo2.getBrand());
            lastSpecs.addProperty("Model", DeviceInfo2.getModel());
            if (gpuVendor != null) {
                lastSpecs.addProperty("GPU_Vendor", gpuVendor);
            }
            if (gpuRenderer != null) {
                lastSpecs.addProperty("GPU_Renderer", gpuRenderer);
            }
            lastSpecs.addProperty("Chipset", DeviceInfo.getChipset());
            lastSpecs.addProperty("CPU_Cores", DeviceInfo.getCpuCores());
            lastSpecs.addProperty("Board", Build.BOARD);
            lastSpecs.addProperty("Storage", String.valueOf(DeviceInfoUtils.getTotalStorageGb()));
            lastSpecs.addProperty("RAM", String.valueOf(DeviceInfoUtils.getTotalRamGb()));
            lastSpecs.addProperty("Battery_Capacity", BatteryStats.getInstance().getBatteryCapacity());

            Display display = DisplayInfo.getDefaultDisplay2();
            Point size = DisplayInfo.getRealSize(display);
            Pair<? extends Number, ? extends Number> dpi = DisplayInfo.getDpi(display);
            lastSpecs.addProperty("Screen_HDPI", dpi.first);
            lastSpecs.addProperty("Screen_VDPI", dpi.second);
            lastSpecs.addProperty("Screen_Resolution", size.x + "x" + size.y);
            Float fps = DisplayInfo.getMaxRefreshRate(display);
            if (fps != null) {
                lastSpecs.addProperty("Screen_Refresh_Rate", fps);
            }

            addCameraSpecs(lastSpecs);
        } catch (Throwable e) {
            Logger2.logError(">devspechk simple specs threw ", e);
        }

        return lastSpecs;
    }

    public static void uploadSpecs(JsonObject specs) {
        try {
            if (DeviceMonitorService.isRunning()) {
                Logger2.logObjects(">devspechk uploading dev specs");
                ThreadHelper.executeOnThreadPool(() -> BackendApi.postDeviceSpecs(specs));
            }
        } catch (Throwable e) {
            Logger2.logObjects("dev specs json parse threw " + e.toString());
        }
    }

    public static void addCameraSpecs(JsonObject specs) {
        Integer frontSpec = null;
        Integer backSpec = null;
        try {
            CameraController camController = CameraDirectorFactory.getCameraController();

            Iterator iterator = camController.getAllCameraIds().iterator();
            while (iterator.hasNext()) {
                CameraInfo info = camController.getInfo(iterator.next());
                if (info != null) {
                    Integer pixels = info.maxResolution;
                    Logger2.logObjects(">devspechk ", pixels, " face ", info.cameraName);

                    if ("Front Facing".equals(info.cameraName)) {
                        if (frontSpec == null || frontSpec < pixels) {
                            frontSpec = pixels;
                        }
                    } else if ("Back Facing".equals(info.cameraName)) {
                        if (backSpec == null || backSpec < pixels) {
                            backSpec = pixels;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Logger2.logError(">devspechk camSpec threw", e);
        }

        if (frontSpec != null) {
            double pixels = frontSpec / 1E06;
            specs.addProperty("Front_Camera_Resolution", Formats.formatDoubleFixed(pixels, 1));
        }
        if (backSpec != null) {
            double pixels = backSpec / 1E06;
            specs.addProperty("Back_Camera_Resolution", Formats.formatDoubleFixed(pixels, 1));
        }
    }


}
