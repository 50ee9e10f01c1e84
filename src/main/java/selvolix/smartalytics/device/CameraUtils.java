package selvolix.smartalytics.device;

import android.hardware.Camera;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.core.logging.Logger2;

import java.util.List;

/**
 * helpers for reading camera sizes.
 **/
@RequiresApi
public class CameraUtils {
    /**
     * calculates a preview size of the given camera within the given bounds.
     *
     * @param maxHeight - the maximum height the view can use. If <= 0 not limited.
     * @param maxWidth  - the maximum width the view can use. If <= 0 not limited.
     * @return the fitting sizes. Maybe {@code null} when none found.
     */
    @Nullable
    public static Pair<Integer, Integer> findPreviewSize(int cameraIndex,
                                                         int maxHeight, int maxWidth) {
        // Camera.open fails if another client holds the camera; it is released before returning.
        Camera.CameraInfo cinfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraIndex, cinfo);

        Pair<Integer, Integer> best = null;
        int angle = cinfo.orientation;
        // At 90 or 270 degrees the size is used as reported; at 0 or 180 the two are swapped, e.g.
        // 1920x1080 becomes height 1920, width 1080.
        int delta = (cinfo.orientation == 90 || cinfo.orientation == 270) ? 1 : 0;
        Camera camera = Camera.open(cameraIndex);
        Camera.Parameters params = camera.getParameters();
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();

        if (sizes != null) {
            for (Camera.Size size : sizes) {
                int height = delta == 1 ? size.height : size.width;
                int width = delta == 1 ? size.width : size.height;
                boolean valid = true;

                // check bounds and skip those that are unreasonably huge
                if (maxHeight > 0 && height > maxHeight) {
                    valid = false;
                }
                else if (maxWidth > 0 && width > maxWidth) {
                    valid = false;
                }
                if (valid) {
                    // A size replaces the current best when either its height or its width is
                    // larger than the best's.
                    if (best == null || best.first < height || best.second < width) {
                        best = new Pair<>(height, width);
                    }
                }
                Logger2.logDebug(" " + height + " x " + width + (valid ? "*":"!"));
            }
        }
        Logger2.logDebug("$$$$ cam " + cameraIndex + " angle " + angle + " --> " + best);
        camera.release();
        return best;
    }

    /**
     * gets the megapixel resolution of the largest picture size over all cameras.
     *
     * @return Estimation of the camera resolution, in megapixels.
     */
    public static int getMegapixels() {
        int result = 0;
        int count = Camera.getNumberOfCameras();
        Camera.Size max = null;
        // Each camera is opened, read and released before the next one is opened.
        for (int index=0; index<count; index++) {
            // this opens the camera
            Camera cam = Camera.open(index);

            // and now we finally have the parameters to calculate the resolution
            Camera.Parameters params = cam.getParameters();
            List<Camera.Size> sizes = params.getSupportedPictureSizes();

            if (sizes != null) {
                for (Camera.Size size: sizes) {
                    if (isLarger(size, max)) {
                        max = size;
                    }
                }
            }
            cam.release();
        }
        if (max != null) {
            // E.g. 4000x3000 gives 12,000,000 pixels, which is 12.0 MP and rounds to 12; with no
            // sizes at all the result stays 0.
            double mp = max.width * max.height / 1E6;
            result = (int) Math.round(mp);

            // just additional debug output
            Logger2.logDebug("#cam resolution " + result + " / " + Formats.formatDoubleFixed(mp, 6));
        }
        return result;
    }

    /**
     * A size with a zero dimension never wins and always loses; equal areas keep the current size.
     */
    public static boolean isLarger(@Nullable Camera.Size newMax, @Nullable Camera.Size current) {
        return newMax != null && newMax.height != 0 && newMax.width != 0 &&
                (current == null || current.height == 0 || current.width == 0 ||
                        newMax.width * newMax.height > current.width * current.height);
    }

}
