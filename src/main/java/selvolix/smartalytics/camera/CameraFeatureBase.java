/*
 * Presenter base that holds a camera controller and the selected camera id for a camera
 * evaluation.
 */
package selvolix.smartalytics.camera;

import selvolix.smartalytics.evaluation.EvalPresenter;

public class CameraFeatureBase<CE extends CameraPermissionFeature, CI, IT> extends EvalPresenter<CE, IT> {
    protected CameraController<CI, ?> controller;
    protected CI cameraId;

    public CameraFeatureBase(CE eval) {
        super(eval);
    }

    public void setCameraId(CI cameraId) {
        this.cameraId = cameraId;
    }

    public CameraController<CI, ?> getController() {
        return controller;
    }

    protected void ensureController() {
        if (controller == null) {
            // Created lazily from CameraDirectorFactory, with an unchecked cast to this id type.
            controller = ((CameraController<CI, ?>) CameraDirectorFactory.createController());
        }
    }
}
