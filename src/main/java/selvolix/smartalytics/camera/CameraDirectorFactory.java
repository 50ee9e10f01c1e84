package selvolix.smartalytics.camera;

import android.os.Build;

import androidx.annotation.Nullable;

/**
 * Creates the camera controller for this device: Camera2Controller from API 21, the legacy camera
 * director below.
 */
public class CameraDirectorFactory {

    private static CameraController sharedController;

    public static CameraController create() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new Camera2Controller() : new LegacyCameraDirector();
    }

    public static CameraController createController() {
        return create();
    }

    /**
     * One shared controller for lookups that open no camera.
     */
    public static synchronized CameraController getCameraController() {
        if (sharedController == null) {
            sharedController = create();
        }
        return sharedController;
    }

    /**
     * @return the largest resolution the camera reports, or null when unknown
     */
    @Nullable
    public static Integer getMaxPreviewDimension(Object cameraId) {
        CameraInfo info = getCameraController().getInfo(cameraId);
        return info == null ? null : info.maxResolution;
    }
}
