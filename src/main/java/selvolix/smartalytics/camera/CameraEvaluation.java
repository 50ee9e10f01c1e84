/*
 * Runs a camera check, registered with card id 10700, that passes once the controller's face
 * detection fires its frame listener. CameraPermissionFeature decides applicability from the
 * face-capable camera list and reads the configured camera id. On attach the session publishes
 * title and instructions, sizes a texture view for the preview and places it in the content group;
 * openPreview then opens the camera onto that view. The first accepted frame releases the
 * controller and reports status "1".
 */
package selvolix.smartalytics.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.Log;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.device.CameraUtils;
import selvolix.smartalytics.device.DisplayInfo;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.evaluation.IdRes2;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.evaluation.view.ActivityHolder;
import selvolix.smartalytics.charging.ReadyTextureView;
import selvolix.smartalytics.cards.EvalManager;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.app2.items.KeyValue;
import selvolix.smartalytics.app2.items.ViewSlot;
import selvolix.smartalytics.theme3.AppTheme;

import java.util.Collections;
import java.util.List;

public class CameraEvaluation extends CameraPermissionFeature<CameraFeatureBase>  {

    public CameraEvaluation() {
        super(10700);
        // The presenter owns the controller that listCameras reads, so it must exist before
        // isApplicable runs.
        presenter = new CameraEvalSession<>(this);
    }

    @Nullable
    @Override
    public List listCameras() {
        // Needs the presenter's controller, which isApplicable creates through ensureController;
        // before that getController() returns null.
        return presenter.getController().getFaceCameraIds();
    }


    public class CameraEvalSession<T> extends CameraFeatureBase<CameraEvaluation, T, Void> {
        ReadyTextureView texturePreview;
        TextView debugView;

        /**
         * Width and height handed to openCamera; computed during attach.
         */
        Pair<Integer, Integer> previewSize;

        public CameraEvalSession(CameraEvaluation evaluation) {
            super(evaluation);
        }

        @Override
        public void shutdown() {
            releaseController();
            super.shutdown();
        }

        void showStatus(String str) {
            if (debugView!=null) {
                // The text update is posted to the main thread through ThreadHelper, since Android
                // views may only be changed there.
                ThreadHelper.runOnMainThread(() -> debugView.setText(str));
            }
        }

        @Override
        protected void runCheck() {
            if (evaluation!=null) {
                // Completes immediately with result "1" and no extra values.
                evaluation.completeWithMap("1", Collections.emptyMap());
            }

        }

        @Override
        public void ensureController() {
            super.ensureController();
            if (controller!=null) {
                // Set on every call, even when the controller already existed; the state listener
                // is attached only in debug sessions.
                controller.setFrameListener(this::onFrameReady);
                if (Session.isDebug()) controller.setStateListener(this::showStatus);
            }

        }

        protected void releaseController() {
            if (controller!=null) {
                controller.close();
                // Nulling lets ensureController build a fresh controller next time.
                controller = null;
            }

        }

        void onFrameReady() {
            // The controller is closed before status "1" is reported, so the camera is released as
            // soon as the check passes.
            releaseController();
            this.onStatus("1");
        }

        public void openPreview() {
            try {
                // Passed to ReadyTextureView as its callback; returns early with a log when no
                // surface texture exists yet, and any throwable from opening is swallowed.
                SurfaceTexture texture = texturePreview.getSurfaceTexture();
                if (texture==null) {
                    Log.e("cam eval", "texture is null!");
                    return;
                }
                controller.openCamera(cameraId, texture, null, previewSize);
            } catch (Throwable t) {

            }
        }

        @Override
        public void attach(Context context, ActivityHolder<KeyValue, ?> activityHolder) {
            super.attach(context, activityHolder);

            ensureController();

            // cameraId comes from configuration; without one an unsupported-feature message is
            // broadcast and no preview is built.
            if (cameraId==null) {
                ActivityLauncher.broadcastAction(new MessageAction(this.context.getString(StringRes2.err_unsupported_feature)));
                return;
            }

            publishStatus();

            String title = context.getString(StringRes2.cam_eval_title);
            publish("prsTitle", title);

            String description = context.getString(StringRes2.cam_eval_instructions);
            publish("prsDescription", description);

            // The sensor orientation decides below whether width and height are swapped.
            int previewOrientation = controller.getInfo(cameraId).sensorOrientation;

            previewSize = new Pair<>(400, 400);
            try {
                // Width is 9/10 of EvalManager.rangeLow and height 3/5 of rangeHigh with integer
                // division, e.g. 1000 and 2000 give 900 by 1200.
                previewSize.first = (9 * EvalManager.rangeLow) / 10;
                previewSize.second = (3 * EvalManager.rangeHigh) / 5;

                // For a sensor mounted at 90 or 270 degrees the pair is swapped, so 900 by 1200
                // becomes 1200 by 900.
                if (90 == previewOrientation || 270 == previewOrientation) {
                    Integer swap = previewSize.first;
                    previewSize.first = previewSize.second;
                    previewSize.second = swap;
                }

                // now refine
                Integer maxRes = CameraDirectorFactory.getMaxPreviewDimension(cameraId);
                // maxRes is only tested for null. The id is parsed as an integer, so a non-numeric
                // id throws, is caught, and the size computed above stays.
                if (maxRes!=null) {
                    Pair<Integer, Integer> purePreview = CameraUtils.findPreviewSize(Integer.parseInt(cameraId.toString()), previewSize.first, previewSize.second);
                    if (purePreview!=null) {
                        previewSize = purePreview;
                    }
                }

            } catch (Exception e) {

            }

            texturePreview = new ReadyTextureView(context, this::openPreview);
            TextureView view = (TextureView) texturePreview.getView();

            // Logged before the model override below, so the logged size can differ from the final
            // one.
            Logger2.logDebug("cam  "+cameraId+"  prev size "+previewSize.first+" x "+previewSize.second+" ori "+previewOrientation+ DisplayInfo.getDensity()+" ");

            // On this device model the view is made square with the smaller of the two raw values,
            // e.g. 900 by 900 for 900 and 1200.
            if ("Le_Prime".equals(Build.MODEL)) {
                int max = Math.min((9 * EvalManager.rangeLow) / 10, (3 * EvalManager.rangeHigh) / 5);
                previewSize.first = previewSize.second = max;
            }

            view.setLayoutParams(new ViewGroup.LayoutParams(previewSize.first, previewSize.second));

            resultSink.accept(new KeyValue<>("camTex", new ViewSlot<>(view, null, IdRes2.content_group)));

            if (Session.isDebug()) {
                // Debug only: this text view in the root group shows the status lines from
                // showStatus.
                debugView = ViewFactory.textView(LayoutParamsFactory.layoutParams(new int[]{ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT}), ViewProps.padding(0, AppTheme.getMarginMedium()), "View debug info", ViewProps.textSize(AppTheme.getLargeTextSize()), ViewProps.textColor(AppTheme.getTextColor()));
                resultSink.accept(new KeyValue<>("debugBt", new ViewSlot<>(debugView, null, IdRes2.root_group)));
            }
        }

    }

}
