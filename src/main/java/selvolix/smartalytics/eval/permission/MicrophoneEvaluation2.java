/*
 * Audio evaluation with card id 10211 that asks for record-audio permission, plus Bluetooth
 * connect from API 31, selects microphone direction 2 from API 29, and is not applicable below API
 * 29.
 */
package selvolix.smartalytics.eval.permission;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import selvolix.smartalytics.evaluation.StringRes2;

public class MicrophoneEvaluation2 extends AudioEvaluationSpec {
    public MicrophoneEvaluation2() {
        super(10211);
        // requires audio recording permission
        if (Build.VERSION.SDK_INT>=31) {
            tags = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT};
        } else {
            tags = new String[]{Manifest.permission.RECORD_AUDIO};
        }

        if (Build.VERSION.SDK_INT>=29) {
            presenter.setMicDirection(2);
        }
    }

    @Override
    public boolean isApplicable(Context context) {
        // Below API 29 the subject is set to an unsupported-API message and the evaluation reports
        // itself not applicable.
        if (Build.VERSION.SDK_INT<29) {
            this.subject = context.getString(StringRes2.microphones_secondary_eval_unsupported_api);
            return false;
        }
        return true;
    }

}
