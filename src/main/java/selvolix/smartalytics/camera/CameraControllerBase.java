/*
 * Shared state for camera controllers: subclasses fill infoById and the face and flash id lists in
 * their reset(), and the getters here read them. The face score threshold minScore and the frame
 * count requiredFrames, five by default, are kept for subclasses' detection logic.
 */
package selvolix.smartalytics.camera;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public abstract class CameraControllerBase<I, C> implements CameraController<I, C> {
    protected List<I> faceCameraIds;
    protected List<I> flashCameraIds;
    protected Runnable frameListener;

    protected Map<I, CameraInfo<I>> infoById;
    protected C device;
    protected boolean failed;
    protected int minScore;
    protected int requiredFrames = 5;

    @Override
    public List<I> getFlashCameraIds() {
        // In this class reset() empties everything; a subclass whose reset() rescans or caches
        // decides what this returns.
        reset();
        return flashCameraIds;
    }

    @Nullable
    @Override
    public CameraInfo<I> getInfo(I cameraId) {
        return infoById.get(cameraId);
    }

    @Override
    public List<I> getAllCameraIds() {
        // A new Vector copy of the map keys, in HashMap order rather than scan order.
        return new Vector<>(infoById.keySet());
    }

    @Override
    public List<I> getFaceCameraIds() {
        reset();
        return faceCameraIds;
    }

    protected void reset() {
        infoById = new HashMap<>();
        faceCameraIds = new ArrayList<>();
        flashCameraIds = new ArrayList<>();
        failed = false;
    }

    public boolean isReady() {
        // Ready once reset() has created the lists and no later scan set failed.
        return faceCameraIds != null && flashCameraIds != null && !failed;
    }

    @Override
    @Nullable
    public Boolean isFrontFacing(I camId) {
        CameraInfo<I> ci = this.getInfo(camId);
        if (ci == null) return null;
        if (ci.cameraName == null) return null;
        // True only for the exact name "Front Facing"; cameras without info or a name give null.
        return "Front Facing".equals(ci.cameraName);
    }

    @Override
    public void setFrameListener(Runnable frameListener) {
        this.frameListener = frameListener;
    }

    public void setMinScore(int minScore) {
        this.minScore = minScore;
    }
}
