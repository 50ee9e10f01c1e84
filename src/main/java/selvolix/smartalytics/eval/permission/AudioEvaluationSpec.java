/*
 * Declares an audio evaluation and builds an AudioEvaluator around it as its presenter. It reports
 * itself applicable on every device.
 */
package selvolix.smartalytics.eval.permission;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import selvolix.smartalytics.evaluation.ManagedEvaluation;

import java.util.Map;

public class AudioEvaluationSpec  extends ManagedEvaluation<String, AudioEvaluator> {

    public AudioEvaluationSpec(int specId)
    {
        super(specId);

        // BLUETOOTH_CONNECT exists only from API 31, so older levels leave tags as the superclass
        // set them.
        if(Build.VERSION.SDK_INT >= 31)
            this.tags = new String[] {Manifest.permission.BLUETOOTH_CONNECT};

        this.presenter = new AudioEvaluator(this);
    }

    @Override
    public void configure(Map<String, ?> config) {
        super.configure(config);
    }

    @Override
    public boolean isApplicable(Context context) {
        return true;
    }
}
