/*
 * Runs an interactive flash check. attach shows a title, instructions and an animation picked by
 * camera facing, then arms a start button. Pressing it runs TorchBlinker as a background task,
 * which picks a random blink count, shows a three-step countdown and blinks the torch. When
 * blinking ends, the option panel asks how many blinks the user saw, checkBlinkCount turns the
 * answer into status "1" or "2", and runCheck completes the evaluation. blinkCount is shared
 * between the background blinker and the answer check, so an answer only means something after a
 * blink run.
 */
package selvolix.smartalytics.camera;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import selvolix.smartalytics.app2.items.KeyValue;
import selvolix.smartalytics.app2.items.ViewSlot;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.evaluation.IdRes2;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.evaluation.view.ActivityHolder;
import selvolix.smartalytics.charging.OptionPanel;

import java.util.Collections;
import java.util.List;

public class FlashEval extends CameraPermissionFeature<CameraFeatureBase> {
	public FlashEval() {
		super(10502);
		presenter = new FlashEvalStep(this);
	}

	@Override
	public List listCameras() {
		// Only cameras that the controller lists as having a flash are offered to this check.
		return presenter.getController().getFlashCameraIds();
	}

	public class FlashEvalStep<T> extends CameraFeatureBase<FlashEval, T, Integer> {
		/**
		 * Set by each TorchBlinker run before blinking, and read by checkBlinkCount as the
		 * expected answer.
		 */
		protected int blinkCount;
		protected OptionPanel optionPanel;
		/**
		 * Upper bound of the random blink count, so each run blinks between 1 and 6 times.
		 */
		protected int maxBlinks=6;
		protected String instructions, countdownTemplate;

		public FlashEvalStep(FlashEval evaluation) {
			super(evaluation);
		}

		@Override
		protected void runCheck() {
			// A failed check completes with an error message; a passing one completes with an
			// empty result map.
			if (!isPassed()) {
				evaluation.completeWithStatus(statusCode, "UnspecifiedError", context.getString(StringRes2.cam_flash_eval_error_wrong_input));
				return;
			}
			evaluation.completeWithMap(statusCode, Collections.emptyMap());
		}

		@Override
		public void close() {
			// Skips repeated closes, and swallows failures from the base close so that close never
			// throws.
			if (closed) return;
			try {
				super.close();
			} catch (Exception ignored) {
			}

		}

		protected void startBlink() {
			try {
				// The start button is disabled first so that a second tap cannot launch another
				// blink run while one is active.
				resultSink.accept(new KeyValue("prsDisableStartBtn", null));
				ThreadHelper.executeAsyncTask(new TorchBlinker());
			} catch (Throwable ignored) {
			}
		}

		@Override
		public void attach(Context context, ActivityHolder<KeyValue, ?> activity) {
			super.attach(context, activity);

			ensureController();


			// With no selected camera there is nothing to blink, so the user gets an
			// unsupported-feature message and no start button is offered.
			if (cameraId == null) {
				ActivityLauncher.broadcastAction(new MessageAction(this.context.getString(StringRes2.err_unsupported_feature)));
				return;
			}

			// The panel reports the number the user picks to checkBlinkCount.
			OptionPanel optionPanel = new OptionPanel(this::checkBlinkCount);
			optionPanel.setPanelColor(AppTheme.getScreenBkColor());
			this.optionPanel = optionPanel;
			publish("prsTitle", this.context.getString(StringRes2.cam_flash_eval_title));

			instructions = this.context.getString(StringRes2.cam_flash_eval_instructions);
			countdownTemplate = this.context.getString(StringRes2.eval_starts_in_template);
			publish("prsDescription", instructions);
			CameraInfo cameraInfo = controller.getInfo(cameraId);
			// Any camera not named "Front Facing" gets the back-camera animation.
			String animFileName = "Front Facing".equals(cameraInfo.cameraName) ? "ani_flash_front.json" : "ani_flash_back.json";
			resultSink.accept(new KeyValue("prsAnimationShow", animFileName));
			resultSink.accept(new KeyValue("prsEnableStartBtn", (View.OnClickListener) v -> startBlink()));
		}

		public void checkBlinkCount(Integer numBlinks) {
			if (closed) return;
			// Status "1" only when the answer equals the blinked count; a null or different answer
			// yields "2". For example, blinkCount 4 with answer 4 gives "1", and answer 3 gives
			// "2".
			statusCode = numBlinks != null && blinkCount == numBlinks ? "1" : "2";
			onStatus(statusCode);
		}

		class TorchBlinker extends AsyncTask {
			String buildCountdownText(int count) {
				return instructions + "\n" + String.format(countdownTemplate, "" + count);
			}

			@Override
			protected Object doInBackground(Object[] objects) {

				// Math.random() is in [0,1), so for example 0.42*6 = 2.52, floored to 2, plus 1
				// gives 3 blinks; the range is 1 to 6.
				blinkCount = (int) Math.floor(Math.random() * maxBlinks) + 1;
				try {
					// Counts down 3, 2, 1 at 500 ms each, about 1.5 s before the torch starts; UI
					// updates are posted to the main thread because this runs in the background.
					for (int i = 3; i > 0; i--) {
						final String text = buildCountdownText(i);
						ThreadHelper.runOnMainThread(() -> publish("prsDescription", text));
						Thread.sleep(500l);
					}

					ThreadHelper.runOnMainThread(() -> publish("prsDescription", instructions));
					// From API 23 the torch is toggled through CameraManager with a string id;
					// older devices open the legacy camera by integer id and switch its flash
					// mode.
					if (Build.VERSION.SDK_INT >= 23) {
						blinkTorchApi23((String) cameraId, 500, 500);
					} else {
						Integer legacyCamId = null;
						if (cameraId instanceof String) {
							legacyCamId = Integer.valueOf((String) cameraId);
						}
						else if (cameraId instanceof Integer) {
							legacyCamId = (Integer) cameraId;
						}
						if (legacyCamId != null) {
							Camera camera = Camera.open(legacyCamId);
							try {
								blinkTorch(camera, 500, 500);
							} finally {
								// Released in finally so the camera is freed even if blinking is
								// interrupted.
								camera.release();
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object o) {
				// Runs on the main thread after blinking: hides the animation and places the
				// answer panel in the content group.
				if (resultSink != null) {
					resultSink.accept(new KeyValue("prsAnimationHide", null));
					resultSink.accept(new KeyValue("input", new ViewSlot((ViewGroup) optionPanel.getView(), null, IdRes2.content_group)));
				}

			}

			void blinkTorchApi23(String cameraId, long onDuration, long offDuration) throws Exception {
				CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
				// With 500 ms on and 500 ms off, each blink takes 1 s, so 6 blinks take about 6 s;
				// the loop stops early once the step is closed.
				for (int i = 0; i < blinkCount; i++) {
					if (isClosed()) return;
					cameraManager.setTorchMode(cameraId, true);
					Thread.sleep(onDuration);
					cameraManager.setTorchMode(cameraId, false);
					Thread.sleep(offDuration);
				}
			}

			public void blinkTorch(Camera camera, long onDuration, long offDuration) throws InterruptedException {
				for (int i = 0; i < blinkCount; i++) {
					if (isClosed()) return;
					Camera.Parameters p = camera.getParameters();
					p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(p);

					Thread.sleep(onDuration);

					p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(p);

					Thread.sleep(offDuration);
				}
			}
		}
	}
}
