/*
 * Contract for a camera backend keyed by ids of type I: listing cameras by capability, per-camera
 * details, opening a camera onto a preview texture, listeners for status text and accepted frames,
 * and closing.
 */
package selvolix.smartalytics.camera;

import android.graphics.SurfaceTexture;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.core.function.Consumer;

import java.util.List;

public interface CameraController<I, C> {

    List<I> getFlashCameraIds();

    void setStateListener(Consumer<String> stateListener);

    void setFrameListener(Runnable stateListener);

    @Nullable
    CameraInfo<I> getInfo(I cameraId);

    void openCamera(I cameraId, @Nullable SurfaceTexture previewTexture, @Nullable Handler asyncHandler, @Nullable Pair<Integer,Integer> previewSize);

    List<I> getAllCameraIds();

    @NonNull
    List<I> getFaceCameraIds();

    @Nullable
    Boolean isFrontFacing(I camId);

    void close();
}
