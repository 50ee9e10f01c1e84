package selvolix.smartalytics.eval.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import selvolix.smartalytics.benchmark.BufferSizeAltCheck;
import selvolix.smartalytics.benchmark.HardwareButtonEval;
import selvolix.smartalytics.benchmark.RamEval;
import selvolix.smartalytics.cards.EvalManager;
import selvolix.smartalytics.connectivity.WifiEvaluation;
import selvolix.smartalytics.eval.model.EvaluationDescriptor;
import selvolix.smartalytics.evaluation.CallableEvaluation;
import selvolix.smartalytics.telephony.IdentityStore;
import selvolix.smartalytics.time.LocalStorage;
import selvolix.smartalytics.evaluation.IdRes2;
import selvolix.smartalytics.evaluation.items.EvalGroup;
import selvolix.smartalytics.evaluation.items.EvalItem;
import selvolix.smartalytics.result.TestResult;
import selvolix.smartalytics.tool.core.terms.TermsManager;
import stubs.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EvaluationRunTest {
    static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ReplacementServer.start();
        ReplacementServer.pointAppAt(server);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    static EvalItem findItem(EvalGroup group, Class<?> evalClass) {
        for (EvalItem item : group.getAllItems()) {
            if (item.getDescriptor().evalClass == evalClass) return item;
        }
        return null;
    }

    /** J13: from the hardware set, a background and an interactive test end passed, cached, uploaded and scored. */
    @Test
    public void backgroundAndInteractiveChecksAreScoredAndUploaded() {
        LocalStorage.open();
        TermsManager.acceptTerms();
        IdentityStore.storeToken("eval-test-token");
        EvalGroup hardware = null;
        for (EvalGroup group : EvalManager.buildEvalSets()) {
            if (findItem(group, HardwareButtonEval.class) != null) hardware = group;
        }
        EvalManager.currentSet = hardware;
        EvaluationSetActivity set = Robolectric.buildActivity(EvaluationSetActivity.class).setup().get();

        EvalItem storage = findItem(hardware, BufferSizeAltCheck.class);
        set.runSingleCheck(storage);
        String storageKey = storage.getDescriptor().toString();
        assertTrue(waitFor(() -> EvalManager.getEvalResult(storageKey) != null && EvalManager.isSequenceIdle()));

        EvalItem buttons = findItem(hardware, HardwareButtonEval.class);
        set.runSingleCheck(buttons);
        Intent[] opened = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && EvalUiActivity.class.getName().equals(next.getComponent().getClassName())) opened[0] = next;
            return opened[0] != null;
        });
        assertNotNull(opened[0]);
        EvalUiActivity ui = Robolectric.buildActivity(EvalUiActivity.class, opened[0]).setup().get();
        waitFor(() -> EvalManager.getPresenter() != null && EvalManager.getPresenter().getKeyEventListener() != null);
        ui.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        ui.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        // the pass view stays up for the sequence delay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(EvalManager.defaultDelay + 100));
        String buttonsKey = buttons.getDescriptor().toString();
        assertTrue(waitFor(() -> EvalManager.getEvalResult(buttonsKey) != null));

        TestResult stored = EvalManager.getEvalResult(storageKey);
        assertEquals("1", stored.getResultStatus());
        assertEquals("1", EvalManager.getEvalResult(buttonsKey).getResultStatus());
        assertTrue(waitFor(() -> server.uploadCount("devicetests") >= 2));

        EvaluationResultsActivity results = Robolectric.buildActivity(EvaluationResultsActivity.class).setup().get();
        TextView score = results.findViewById(IdRes2.set_progress_text);
        assertTrue(score.getText().toString(), score.getText().toString().startsWith("2/"));
    }

    /** J13/J14: a check missing a permission asks Android for it; once granted, the check runs. */
    @Test
    public void aCheckAsksForItsPermissionAndRunsOnceGranted() {
        LocalStorage.open();
        TermsManager.acceptTerms();
        EvalGroup connectivity = null;
        for (EvalGroup group : EvalManager.buildEvalSets()) {
            if (findItem(group, WifiEvaluation.class) != null) connectivity = group;
        }
        EvalManager.currentSet = connectivity;
        EvaluationSetActivity set = Robolectric.buildActivity(EvaluationSetActivity.class).setup().get();
        EvalItem wifi = findItem(connectivity, WifiEvaluation.class);
        set.runSingleCheck(wifi);

        // the request goes out 3 s after the check was queued
        ShadowActivity.PermissionsRequest[] request = new ShadowActivity.PermissionsRequest[1];
        assertTrue(waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return (request[0] = shadowOf(set).getLastRequestedPermission()) != null;
        }));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request[0].requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        set.onRequestPermissionsResult(request[0].requestCode, request[0].requestedPermissions, new int[]{0});
        String wifiKey = wifi.getDescriptor().toString();
        assertTrue(waitFor(() -> EvalManager.getEvalResult(wifiKey) != null));
        assertNotEquals("PermissionDenied", EvalManager.getEvalResult(wifiKey).getErrorCode());
    }

    /** J15: a check whose class can't be made is left out; the next check keeps its own name. */
    @Test
    public void aCheckThatCantBeMadeLeavesTheNextItsName() {
        LocalStorage.open();
        TermsManager.acceptTerms();
        EvaluationDescriptor broken = new EvaluationDescriptor<>(CallableEvaluation.class, null);
        EvaluationDescriptor memory = new EvaluationDescriptor<>(RamEval.class, null);

        EvalManager.submitEvals(broken, memory);

        assertTrue(waitFor(() -> EvalManager.getEvalResult(memory.toString()) != null));
    }
}
