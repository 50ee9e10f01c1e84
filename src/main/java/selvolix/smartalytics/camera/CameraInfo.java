/*
 * Holds what a controller learned about one camera, filled field by field during its scan; every
 * field except id may stay null.
 */
package selvolix.smartalytics.camera;

import androidx.annotation.NonNull;

public class CameraInfo<T> {
    @NonNull
    public T id;
    public String cameraName;
    /**
     * Largest width times height over the scanned output sizes, not a single dimension.
     */
    public Integer maxResolution;
    public Integer maxFaces;
    public Boolean hasFlash; //available
    public float[] focalLengths;
    public Integer sensorOrientation;

    public CameraInfo(@NonNull T id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Example: id "0", name "Back Facing", maxFaces 10, a flash and one focal length 4.38 give
        // "#0 | Back Facing maxFaces: 10 *! f:   4.38"; maxResolution and sensorOrientation are
        // not shown.
        StringBuilder b = new StringBuilder();
        b.append("#");
        b.append(id);
        b.append(" | ");
        if (cameraName != null) {
            b.append(cameraName);
        }

        if (maxFaces != null) {
            b.append(" maxFaces: ").append(maxFaces);
        }

        if (hasFlash != null && hasFlash) {
            b.append(" *!");
        }

        if (focalLengths != null) {
            if (focalLengths.length == 1) {
                b.append(" f: ");
                b.append(String.format("%6.2f",focalLengths[0]));
            } else {
                b.append(" f : [");
                for (float l : focalLengths) {
                    b.append(String.format("%6f ",l));
                }
                b.append("]");
            }
        }

        return b.toString();
    }
}
