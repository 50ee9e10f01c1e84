/*
 * Reports whether the device has a secure lock screen. It takes the keyguard service from the
 * Session and asks isDeviceSecure through ObjectUtils.callOrDefaultLogged with a null default. It
 * completes with status "1" when the lock is secure and "2" when it is not.
 */
package selvolix.smartalytics.security;

import android.app.KeyguardManager;
import android.content.Context;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.evaluation.CallableEvaluation;
import selvolix.smartalytics.result.TestResult;

import java.util.HashMap;

public class KeyguardSecureCheck extends CallableEvaluation<String> {

    public KeyguardSecureCheck() {
        super(10531);
    }

    @Override
    public TestResult<String> call() throws Exception {
        markStart();
        KeyguardManager keyguardManager = (KeyguardManager) Session.getSystemService(Context.KEYGUARD_SERVICE);
        // A null result, the default given here, is the only value that takes the error branch
        // below.
        Boolean keyguardSecure = ObjectUtils.callOrDefaultLogged(keyguardManager::isDeviceSecure, null);
        // When the lookup gave null, the result is completed with an error status.
        if (keyguardSecure != null) {
            if (keyguardSecure) {
                completeWithMap("1", new HashMap<>());
            } else {
                completeWithMap("2", new HashMap<>());
            }
        } else {
            completeWithStatus("2", "UnspecifiedError", "could not check keyguard lock");
        }
        // getResult returns the result filled in by whichever completion call ran above.
        return getResult();
    }
}
