package selvolix.smartalytics.cards;

import android.app.Application;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.core.Session;
import stubs.server.ReplacementServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IspDetailsTest {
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

    /** J16: the Internet tab's ISP details come from the server the settings point at. */
    @Test
    public void ispDetailsComeFromTheServer() throws Exception {
        Session.init(RuntimeEnvironment.getApplication());
        // details are fetched at most once per 20 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        SamplingManager.getInstance().getParameters();
        Pair<String, String> isp = null;
        for (int i = 0; i < 100 && (isp == null || isp.second == null); i++) {
            Thread.sleep(50);
            isp = SamplingManager.getInstance().getParameters();
        }
        assertNotNull(isp);
        assertTrue(isp.second.length() > 0);
    }
}
