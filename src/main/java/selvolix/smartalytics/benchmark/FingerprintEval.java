package selvolix.smartalytics.benchmark;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.view.View;

import androidx.annotation.NonNull;

import selvolix.smartalytics.app2.items.KeyValue;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.evaluation.EvalPresenter;
import selvolix.smartalytics.evaluation.ManagedEvaluation;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.evaluation.view.ActivityHolder;

import java.util.Collections;

// the user touches the fingerprint sensor; any finger read, recognised or not, passes
@SuppressLint("MissingPermission")
public class FingerprintEval extends ManagedEvaluation<String, FingerprintEval.FingerprintReader> {

    public FingerprintEval() {
        super(10305);
        presenter = new FingerprintReader(this);
    }

    @Override
    public boolean isApplicable(@NonNull Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            subject = context.getString(StringRes2.err_unsupported_feature);
            return false;
        }
        return true;
    }

    class FingerprintReader extends EvalPresenter<FingerprintEval, Void> {

        protected CancellationSignal cancelSignal;

        public FingerprintReader(FingerprintEval evaluation) {
            super(evaluation);
        }

        @Override
        protected void runCheck() {
            evaluation.completeWithMap(statusCode, Collections.emptyMap());
        }

        @Override
        public void attach(Context context, ActivityHolder<KeyValue, ?> activityHolder) {
            super.attach(context, activityHolder);
            if (evaluation != null && !evaluation.hasResult()) {
                publishStatus();
                publish("prsTitle", context.getString(StringRes2.fingerprint_eval_title));
                publish("prsDescription", context.getString(StringRes2.fingerprint_eval_result_description));
                resultSink.accept(new KeyValue<>("prsEnableStartBtn", (View.OnClickListener) v -> startReading()));
            }
        }

        void startReading() {
            try {
                resultSink.accept(new KeyValue<>("prsDisableStartBtn", null));
                FingerprintManager manager = (FingerprintManager) Session.getSystemService(Context.FINGERPRINT_SERVICE);
                if (manager == null || !manager.isHardwareDetected()) {
                    finish("5");
                    return;
                }
                cancelSignal = new CancellationSignal();
                manager.authenticate(null, cancelSignal, 0, new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        finish("1");
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // a finger was read but not recognised: the sensor works
                        finish("1");
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        finish("2");
                    }
                }, null);
            } catch (Throwable t) {
                Logger2.logObjects(">fpeval threw ", t);
                finish("2");
            }
        }

        synchronized void finish(String status) {
            if (statusCode != null) return;
            statusCode = status;
            onStatus(status);
        }

        @Override
        protected void reset() {
            if (cancelSignal != null) cancelSignal.cancel();
            cancelSignal = null;
            super.reset();
        }
    }
}
