/*
 * Wraps the legacy Camera API behind the shared controller base. reset probes each camera index
 * and records its facing name, orientation, face limit, flash support, largest picture area and
 * focal length, then fills the face and flash id lists. openCamera holds one device, and
 * startPreview attaches the texture, sets the display rotation and turns on face detection with
 * this class as listener. onFaceDetection runs frameListener when a face reaches minScore. close
 * stops preview and detection before it releases the device.
 */
package selvolix.smartalytics.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.Nullable;

import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.core.function.Consumer;

import java.io.IOException;
import java.util.List;

public class LegacyCameraDirector extends CameraControllerBase<Integer, Camera> implements Camera.FaceDetectionListener {

	/**
	 * Camera controller for the legacy {@link Camera} API:
	 * {@link #reset()} collects the information of every camera, {@link #open} allocates the
	 * {@link #device}, {@link #startPreview(SurfaceTexture, Pair)} starts preview and face
	 * detection and {@link #close()} releases the device.
	 */

	protected CameraInfo cameraInfo;

	public LegacyCameraDirector() {
		// Probing happens at construction, so the camera lists exist before any open; a face must
		// score at least 1 to count.
		reset();
		setMinScore(1);
	}

	@Override
	public void close() {
		stopPreview();
		// Clears cameraInfo together with the device so that a later preview does not use rotation
		// data of a released camera.
		if (device != null) {
			try {
				device.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			device = null;
			cameraInfo=null;
		}
	}

	@Override
	protected void reset() {
		// A controller that is already ready keeps its tables instead of probing again.
		if (isReady()) return;
		super.reset();
		int numCams = Camera.getNumberOfCameras();
		Camera legacyCamera = null;

		for (int camIdx = 0; camIdx < numCams; camIdx++) {

			try {
				// Each camera is opened only to read its parameters, and is released in finally
				// before the next index.
				legacyCamera = Camera.open(camIdx);
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(camIdx, info);

				CameraInfo<Integer> camInfo = new CameraInfo<>(camIdx);

				switch (info.facing) {
					case Camera.CameraInfo.CAMERA_FACING_FRONT:
						camInfo.cameraName = "Front Facing";
						break;
					case Camera.CameraInfo.CAMERA_FACING_BACK:
						camInfo.cameraName = "Back Facing";
						break;
				}

				camInfo.sensorOrientation = info.orientation;
				int maxFaces = legacyCamera.getParameters().getMaxNumDetectedFaces();
				camInfo.maxFaces = maxFaces;

				List<String> supportedFlashModes = legacyCamera.getParameters().getSupportedFlashModes();
				if (supportedFlashModes != null) {
					for (String flash : supportedFlashModes) {
						// A camera counts as having a flash when it lists any mode other than off;
						// a list holding only off, or no list at all, leaves hasFlash unset.
						if (!Camera.Parameters.FLASH_MODE_OFF.equals(flash)) {
							camInfo.hasFlash = true;
							break;
						}
					}
				}
				// Keeps the largest width×height; for example, sizes 1920×1080 and 4000×3000 give
				// 12,000,000.
				int maxResolution = 0;
				for (Camera.Size size : legacyCamera.getParameters().getSupportedPictureSizes()) {
					int res = size.width * size.height;
					if (maxResolution < res) {
						maxResolution = res;
					}
				}

				camInfo.maxResolution = maxResolution;

				float focalLens = legacyCamera.getParameters().getFocalLength();
				camInfo.focalLengths = new float[]{focalLens};

				infoById.put(camIdx, camInfo);

				// Cameras that can detect at least one face go into faceCameraIds.
				if (camInfo.maxFaces > 0) {
					faceCameraIds.add(camIdx);
				}
				if (camInfo.hasFlash != null && camInfo.hasFlash) {
					flashCameraIds.add(camIdx);
				}

				Log.w("", camInfo.toString());
			} catch (RuntimeException e) {
				failed = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					legacyCamera.release();
				} catch (Exception ignore2) {
				}
			}
		}
	}

	@Override
	public void setStateListener(Consumer<String> stateListener) {
		//does not apply
	}

	public void stopPreview() {
		// Face detection is stopped before the preview, and each step catches its own failure so
		// that the second step still runs.
		if (device != null) {
			try {
				device.stopFaceDetection();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				device.stopPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}


	@Override
	public void onFaceDetection(Camera.Face[] faces, Camera camera) {
		// Each callback runs frameListener at most once, and only if some face scores at least
		// minScore.
		if (faces == null || faces.length <= 0) return;
		boolean success = false;

		for (Camera.Face face : faces) {
			Log.w("legacyCamDirector", face.id + "# face score " + face.score);
			if (face.score >= minScore) {
				success = true;
				break;
			}
		}
		if (!success) return;

		if (frameListener != null) frameListener.run();
	}

	@Override
	public void openCamera(Integer key, @Nullable SurfaceTexture preview, @Nullable Handler h, @Nullable Pair<Integer, Integer> previewSize) {
		device = Camera.open(key);
		cameraInfo=infoById.get(key);
		startPreview(preview, previewSize);

	}

	public void startPreview(SurfaceTexture preview, @Nullable Pair<Integer, Integer> previewSize) {
		// Needs both an open device and a texture; otherwise nothing starts and an error is only
		// logged.
		if (device != null && preview != null) {
			try {
				if (previewSize != null) {
					device.getParameters().setPreviewSize(previewSize.first, previewSize.second);
				}
				device.setPreviewTexture(preview);

				if(cameraInfo!=null && cameraInfo.cameraName!=null && cameraInfo.sensorOrientation!=null) {
					int orientation=computeDisplayRotation(cameraInfo.cameraName, cameraInfo.sensorOrientation, 0);
					device.setDisplayOrientation(orientation);
				}

				device.startPreview();
				device.setFaceDetectionListener(this);
				// Detection starts after startPreview because the legacy API needs a running
				// preview for face detection.
				device.startFaceDetection();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Log.e("legacyCamDirector", "can't start preview because camera is not open or texture is null");
		}

	}
	/**
	 * The first branch inverts the summed angle, e.g. orientation 270 with displayMode 0 gives
	 * 270, then (360−270)%360 = 90; the other branch gives (orientation−displayMode+360)%360, e.g.
	 * 90 stays 90.
	 */
	int computeDisplayRotation(String cameraId, int orientation, int displayMode){
		int result;
		if(cameraId=="Front Facing"){
			result=(orientation+displayMode)%360;
			result=(360-result)%360;
		}else{
			result=(orientation-displayMode+360)%360;

		}
		return result;
	}
}
