/*
 * Builds the camera topic card, whose spec grid has one row per camera reported by a
 * CameraController. initStats creates the controller through CameraDirectorFactory on its first
 * call and reuses it afterwards. For each camera id it writes a "#id" label and a multi-line
 * feature text made by formatCameraFeatures. formatFacing turns the camera name into a localized
 * facing label.
 */
package selvolix.smartalytics.eval.model.topic;

import selvolix.smartalytics.evaluation.DrawableRes2;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.camera.CameraController;
import selvolix.smartalytics.camera.CameraDirectorFactory;
import selvolix.smartalytics.camera.CameraInfo;
import selvolix.smartalytics.cards.EvaluationRegistry;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.theme3.CardStyle;

import java.util.List;

public class CameraTopic extends DeviceTopic {
    private CameraController cameraDirector;


    public CameraTopic(CardStyle cardStyle) {
        super(cardStyle);
        aiInsightSubject = "camera";

        initDetailCards();

        setupEvals(EvaluationRegistry.cameraCategory().items);

        statsTitleStrId = StringRes2.specs;
        nameStrId = StringRes2.topic_camera;
        eventId = "view_ps_camera";
        runEvalsEventId = "click_run_cam_test_set";
        headerDrwId = DrawableRes2.ic_topic_camera;
    }

    String formatCameraFeatures(CameraInfo ci) {
        // Produces lines for facing, megapixels and focal lengths, with a flash line only when
        // hasFlash is set. Megapixels are maxResolution divided by 1,000,000 to one decimal:
        // 12,192,768 pixels gives "12.2".
        return formatFacing(ci.cameraName) + '\n' +
                Formats.formatDoubleFixed(ci.maxResolution / 1_000_000d, 1) + UiUtils.getString2(StringRes2.unit_megapixel) + "\n" +
                (ci.hasFlash ? "\n" + UiUtils.getString2(StringRes2.camera_flash) : "") + '\n' +
                UiUtils.getString2(StringRes2.camera_focals) + Formats.joinFloats(ci.focalLengths, ", ");
    }

    /**
     * Only the two exact names "Back Facing" and "Front Facing" map to localized text; any other
     * name yields "".
     */
    String formatFacing(String bs) {
        String s = "";
        try {
            switch (bs) {
                case "Back Facing":
                    s = UiUtils.getString2(StringRes2.camera_back_facing);
                    break;
                case "Front Facing":
                    s = UiUtils.getString2(StringRes2.camera_front_facing);
                    break;
            }
        }
        catch (Throwable t) {}
        return s;
    }

    @Override
    public void initStats() {
        if (cameraDirector == null)
            cameraDirector = CameraDirectorFactory.create();
        List<Object> allCameraIds = cameraDirector.getAllCameraIds();
        // The grid is sized from the id list, so the index in the loop below stays within bounds.
        statsGridContent = new String[allCameraIds.size()][2];

        int index = 0;
        for (Object cameraId: allCameraIds) {
            statsGridContent[index][0] = UiUtils.getString2(StringRes2.camera) + " #" + cameraId;
            CameraInfo ci = cameraDirector.getInfo(cameraId);
            statsGridContent[index][1] = formatCameraFeatures(ci);
            index++;
        }
    }
}
