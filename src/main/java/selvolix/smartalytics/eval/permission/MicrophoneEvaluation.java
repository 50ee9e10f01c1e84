/*
 * Microphone evaluation with id 10201 that also lists RECORD_AUDIO and asks the presenter to
 * favour the microphone facing the user.
 */
package selvolix.smartalytics.eval.permission;

import android.Manifest;
import android.media.MicrophoneDirection;
import android.os.Build;

public class MicrophoneEvaluation  extends AudioEvaluationSpec {

	public MicrophoneEvaluation() {

		super(10201);

		if(Build.VERSION.SDK_INT >= 31)
			this.tags = new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT};
		else
			this.tags = new String[] {Manifest.permission.RECORD_AUDIO};

		// Microphone direction needs API 29; older levels keep the recorder default.
		if(Build.VERSION.SDK_INT >= 29)
			this.presenter.setMicDirection(MicrophoneDirection.MIC_DIRECTION_TOWARDS_USER);
	}

}
