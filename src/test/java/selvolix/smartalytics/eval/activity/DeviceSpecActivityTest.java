package selvolix.smartalytics.eval.activity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selvolix.smartalytics.activities.Screens;
import selvolix.smartalytics.core.net.ApiBase;
import stubs.server.ReplacementServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceSpecActivityTest {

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

    /** J17: a model picked from the search is compared by the server; the verdict and its specs are shown. */
    @Test
    public void thePickedModelIsComparedAndTheVerdictShown() {
        ApiBase.setToken("spec-check-" + System.nanoTime());
        DeviceSpecActivity screen = Robolectric.buildActivity(DeviceSpecActivity.class).setup().get();
        screen.modelInput.setText("Abc X2");
        screen.onSearchClick(null);
        assertTrue(Screens.waitFor(() -> screen.resultsContainer.getChildCount() == 2));

        screen.resultsContainer.getChildAt(0).performClick();
        screen.onStartEvaluation(null);

        // this phone is not an Abc X2: the server names the model it was compared with
        assertTrue(Screens.waitFor(() -> Screens.findText(screen, "Results: Model mismatch ( WRONG_MODEL ) ") != null));
        assertNotNull(Screens.findText(screen, "Detected device: Abc X2"));
    }

    /** J17: the screen resolution is given as width x height, as the server compares it. */
    @Test
    public void theResolutionIsWidthByHeight() {
        DeviceSpecActivity screen = Robolectric.buildActivity(DeviceSpecActivity.class).setup().get();
        String specs = screen.formatSpecs();
        assertTrue(specs, specs.matches("(?s).*\"Screen_Resolution\": \"\\d+x\\d+\".*"));
    }
}
