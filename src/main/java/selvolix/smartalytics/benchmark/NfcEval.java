package selvolix.smartalytics.benchmark;

import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.evaluation.CallableEvaluation;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.result.TestResult;

import java.util.Collections;

// nfc adapter present and turned on
public class NfcEval extends CallableEvaluation<String> {

    public NfcEval() {
        super(10561);
    }

    @Override
    public boolean isApplicable(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            subject = context.getString(StringRes2.err_unsupported_feature);
            return false;
        }
        return true;
    }

    @Override
    public TestResult<String> call() throws Exception {
        markStart();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(Session.getContext());
        if (adapter == null) {
            completeWithStatus("5", "HardwareUnavailable", "no nfc adapter");
        } else if (!adapter.isEnabled()) {
            completeWithStatus("2", "DeviceSetupUnsuitable", "nfc is turned off");
        } else {
            completeWithMap("1", Collections.emptyMap());
        }
        return getResult();
    }
}
