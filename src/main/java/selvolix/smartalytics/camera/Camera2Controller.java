/*
 * Implements the camera controller on the Android camera2 API, listing cameras by capability and
 * watching a live preview for detected faces. Construction and reset() read each camera's
 * characteristics into infoById, faceCameraIds and flashCameraIds. Opening runs a chain of
 * callbacks: openCamera hands a DeviceStateCallback to the CameraManager, and onOpened stores the
 * device and calls startPreview. startPreview's SessionConfigCallback sets autofocus, exposure,
 * white balance and simple face detection, then starts a repeating request. Every capture result
 * then reaches FaceCaptureCallback, which calls the frame listener once face scores pass the
 * thresholds, and close() stops the repeating request before closing the device.
 */
package selvolix.smartalytics.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;

import java.util.Arrays;
import java.util.List;

public class Camera2Controller extends CameraControllerBase<String, CameraDevice> {
    protected CameraManager cameraManager;
    /**
     * Device callback from the latest openCamera call; it carries the preview texture until the
     * device opens.
     */
    protected DeviceStateCallback previewCallbacks;
    /**
     * Set only in SessionConfigCallback.onConfigured; stopPreview does nothing while it is null.
     */
    protected CameraCaptureSession captureSession;
    /**
     * Set in DeviceStateCallback.onOpened and cleared on close, disconnect or error; startPreview
     * needs it non-null.
     */
    protected CameraDevice cameraDevice;
    /**
     * Read once at construction; when true, every result with faces is also formatted and sent
     * through reportCamera.
     */
    protected boolean debugLogging;
    protected Consumer<String> stateListener;

    public Camera2Controller() {
        cameraManager = (CameraManager) Session.getSystemService(Context.CAMERA_SERVICE);
        // A face score above 50 fires the frame listener at once, while scores of at least 25
        // (half, by integer division) only count toward requiredFrames.
        setMinScore(50);
        // The lists are still null here, so isReady() is false and the camera scan runs on
        // construction.
        this.reset();

        this.debugLogging = Session.isDebug();
    }

    @Override
    public void close() {
        // The repeating request is stopped first; the device is then closed and dropped, so
        // startPreview refuses to run until a new open completes.
        this.stopPreview();
        if (cameraDevice!=null) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    @Override
    public List<String> getFaceCameraIds() {
        // Usually returns the cached list, because reset() only rescans when no scan ran yet or
        // the last one failed.
        this.reset();
        return faceCameraIds;
    }

    @Override
    protected void reset() {
        // After a CameraAccessException, failed stays true, so the next call scans again instead
        // of returning early.
        if (this.isReady()) return;

        // Replaces the map and both lists with empty ones, which the scan below then fills.
        super.reset();
        if (cameraManager != null) {
            try {
                String cameraIds[] = cameraManager.getCameraIdList();
                for (String camId : cameraIds) {
                    CameraCharacteristics cc = cameraManager.getCameraCharacteristics(camId);

                    CameraInfo<String> ci = new CameraInfo<>(camId);

                    // Only back, front and external lenses get a name; any other value leaves
                    // cameraName null, which isFrontFacing reports as unknown.
                    int cameraFacing = cc.get(CameraCharacteristics.LENS_FACING);
                    switch (cameraFacing) {

                        case CameraCharacteristics.LENS_FACING_BACK:
                            ci.cameraName = "Back Facing";
                            break;
                        case CameraCharacteristics.LENS_FACING_FRONT:
                            ci.cameraName = "Front Facing";
                            break;
                        case CameraCharacteristics.LENS_FACING_EXTERNAL:
                            ci.cameraName = "External";
                            break;
                    }

                    StreamConfigurationMap streamCfg = cc.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                    // Sizes come from four sources: preview texture outputs, JPEG, NV21 and
                    // high-resolution JPEG; a null source is skipped below.
                    Size formatOptions[][] = new Size[4][];
                    formatOptions[0] = streamCfg.getOutputSizes(SurfaceTexture.class);
                    formatOptions[1] = streamCfg.getOutputSizes(ImageFormat.JPEG);
                    formatOptions[2] = streamCfg.getOutputSizes(ImageFormat.NV21);
                    formatOptions[3] = streamCfg.getHighResolutionOutputSizes(ImageFormat.JPEG);

                    // evaluate all formats
                    int maxPixels = 0;
                    // The largest width times height across all sources wins, e.g. 4000x3000 JPEG
                    // against 1920x1080 preview gives 12000000.
                    for (Size[] fo : formatOptions) {
                        if (fo != null) {
                            for (Size size : fo) {
                                int pixels = size.getWidth() * size.getHeight();
                                if (maxPixels < pixels) maxPixels = pixels;
                            }
                        }
                    }
                    ci.maxResolution = maxPixels;

                    ci.sensorOrientation = cc.get(CameraCharacteristics.SENSOR_ORIENTATION);

                    ci.maxFaces = cc.get(CameraCharacteristics.STATISTICS_INFO_MAX_FACE_COUNT);

                    ci.hasFlash = cc.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);

                    ci.focalLengths = cc.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);

                    infoById.put(camId, ci);

                    // Only cameras reporting at least one detectable face are offered for face
                    // checks.
                    if (ci.maxFaces>0) faceCameraIds.add(camId);
                    // hasFlash is a Boolean that may be null, so both the null check and its value
                    // decide membership.
                    if (ci.hasFlash!=null && ci.hasFlash) flashCameraIds.add(camId);

                    Log.w("cam2director", ci.toString());
                }
            } catch (CameraAccessException e) {
                // Marks the scan as failed so isReady() turns false and the next list request
                // retries; cameras read before the exception stay in the map and lists.
                failed = true;
                e.printStackTrace();
            }
        } else {
            // With no camera manager the lists stay empty and failed stays false, so later calls
            // return the empty lists without scanning again.
            Logger2.logObjects(">cam2director", "camera manager null");
        }
    }

    public void stopPreview() {
        if (captureSession != null) {
            try {
                // Any exception is printed and ignored, so close() still goes on to close the
                // device.
                captureSession.stopRepeating();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void openCamera(String cameraId, @Nullable SurfaceTexture previewTexture, @Nullable Handler asyncHandler, @Nullable Pair<Integer,Integer> unused) {
        try {
            // A new callback per call carries this texture through to onOpened.
            previewCallbacks = new DeviceStateCallback(previewTexture);
            cameraManager.openCamera(cameraId, previewCallbacks, asyncHandler);
        } catch (Throwable e) {
            Logger2.logObjects(">cam2director - failed to open camera ", cameraId, " cause: ", e);
        }
    }

    public void startPreview(SurfaceTexture previewTexture) {
        // Both an opened device and a texture are required; otherwise only an error is logged and
        // no session is created.
        if (cameraDevice != null && previewTexture != null) {
            try {
                Surface previewSurf = new Surface(previewTexture);

                CaptureRequest.Builder surfaceRequestBldr = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                surfaceRequestBldr.addTarget(previewSurf);

                // The session has one output, the preview surface, which is also the request
                // target; setup continues in SessionConfigCallback.
                cameraDevice.createCaptureSession(Arrays.asList(previewSurf), new SessionConfigCallback(surfaceRequestBldr), null);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("cam eval", "can't start preview because camera is not open or texture is null");
        }
    }

    @Override
    public void setStateListener(Consumer<String> stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Forwards a status line to the listener from setStateListener, if any, and always logs it.
     */
    public void reportCamera(String line) {
        if (stateListener!=null) {
            stateListener.accept(line);
        }
        Logger2.logObjects(">cam2 ",line);
    }

    class SessionConfigCallback extends CameraCaptureSession.StateCallback {
        CaptureRequest.Builder requestBuilder;

        public SessionConfigCallback(CaptureRequest.Builder cfgBuilder) {
            this.requestBuilder = cfgBuilder;
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            // Only logged; no repeating request starts, so this session never reaches the frame
            // listener.
            Log.e("cam2director", "capture config failed");
        }

        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {

            try {
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

                // Flash availability of the open camera picks the exposure mode: auto flash when a
                // flash exists, plain auto exposure otherwise.
                CameraCharacteristics cc = cameraManager.getCameraCharacteristics(cameraDevice.getId());

                if (cc.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                    requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                } else {
                    requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                }

                requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);
                // Face detection must be enabled in the request for results to carry
                // STATISTICS_FACES.
                requestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE);

                // Storing the session here is what lets stopPreview stop the repeating request
                // later.
                captureSession = session;
                captureSession.setRepeatingRequest(requestBuilder.build(), new FaceCaptureCallback(), null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class FaceCaptureCallback extends CameraCaptureSession.CaptureCallback {

        /**
         * Counts face entries scoring at least half of minScore across frames; it resets only on a
         * result with no faces, not after the listener fires.
         */
        int matchedFrames = 0;

        void processResult(CaptureResult result) {
            StringBuilder b = new StringBuilder();
            Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
            if (faces!=null && faces.length>0) {
                if (debugLogging) {
                    b.append("faces: ").append(faces.length).append(" scores: ");
                }
                for (Face f : faces) {
                    int score = f.getScore();
                    Log.i("cam2director", f.getBounds()+" ?"+score);
                    if (debugLogging) {
                        b.append(score).append("% ");
                    }

                    if (score>=minScore/2) {
                        matchedFrames ++;
                    }

                    // With minScore 50 and requiredFrames 5, a face scoring 30 counts as a match
                    // and the sixth match (6 > 5) fires, while one face scoring 51 fires at once;
                    // since the count persists, every later result with a face fires again.
                    if (score > minScore || matchedFrames>requiredFrames) {
                        if (frameListener!=null) {
                            frameListener.run();
                        }
                        // Stops at the first face that fires, so one result calls the listener at
                        // most once.
                        break;
                    }
                }
                if (debugLogging) {
                    b.append(" | frames ").append(matchedFrames).append("/").append(requiredFrames);
                    reportCamera(b.toString());
                }
            } else {
                // A result without faces ends the run of matches.
                matchedFrames=0;
            }

        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            processResult(result);
        }

        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
            // Both partial and total results are processed, so faces from one frame may be counted
            // twice. Partial results without face statistics are skipped.
            if (partialResult.get(CaptureResult.STATISTICS_FACES) != null) {
                processResult(partialResult);
            }
        }
    }

    /**
     * Tracks the device opened by openCamera and starts the preview with the texture given there.
     */
    class DeviceStateCallback extends CameraDevice.StateCallback {
        protected SurfaceTexture texture;

        public DeviceStateCallback(SurfaceTexture previewTexture) {
            this.texture = previewTexture;
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            camera.close();
            cameraDevice = null;
            // Dropping the device makes startPreview refuse to run; the texture is released too.
            texture = null;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            // Logs the error code and camera id, then closes the device like a disconnect but
            // keeps the texture.
            Log.e("cam2director", "error " + error + " by " + camera.getId());
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            cameraDevice = camera;
            // If the texture was null, startPreview only logs an error and no session starts.
            startPreview(texture);
        }
    }

}
