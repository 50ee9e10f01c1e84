/*
 * Base for evaluations that need the camera permission, which is listed in tags. Applicability
 * requires a non-empty camera list from the subclass, which in turn needs the presenter's
 * controller, created first. Configuration reads "CameraId_cfg" and passes any value found to the
 * presenter as the camera id.
 */
package selvolix.smartalytics.camera;

import android.Manifest;
import android.content.Context;

import androidx.annotation.Nullable;

import selvolix.smartalytics.evaluation.ManagedEvaluation;
import selvolix.smartalytics.evaluation.StringRes2;

import java.util.List;
import java.util.Map;

public abstract class CameraPermissionFeature<A extends CameraFeatureBase> extends ManagedEvaluation<String, A> {

    protected Object cameraIdConfig;

    public CameraPermissionFeature(int cardId) {
        super(cardId);
        tags = new String[]{Manifest.permission.CAMERA};
    }

    @Override
    public boolean isApplicable(Context c) {
        presenter.ensureController();
        List cameras = listCameras();
        if (cameras==null || cameras.isEmpty()) {
            // A null or empty list makes the evaluation inapplicable and sets subject to an error
            // string.
            subject = c.getString(StringRes2.cam_flash_eval_error_no_flash);
            return false;
        }
        return true;
    }

    @Nullable
    public abstract List listCameras();

    @Nullable
    public Object getCameraId() {
        return this.cameraIdConfig;
    }

    @Override
    public void configure(Map<String, ?> config) {
        super.configure(config);
        if (config!=null) {
            cameraIdConfig = getConfigValue(config, "CameraId_cfg", "$nocamid$", null);
            // "$nocamid$" marks a missing entry; it stays in cameraIdConfig, but the presenter's
            // camera id is left unchanged.
            if (!"$nocamid$".equals(cameraIdConfig)) try {
                presenter.setCameraId(cameraIdConfig);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            cameraIdConfig = null;
        }
    }
}
