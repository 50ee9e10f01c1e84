package selvolix.smartalytics.activities;

import android.view.View;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.selvolix.zinny.R;
import selvolix.smartalytics.app2.AppState;
import selvolix.smartalytics.app2.items.ActionItem;
import selvolix.smartalytics.cards2.DashboardCards;
import selvolix.smartalytics.cards2.DashboardLayout;
import selvolix.smartalytics.cards2.EvalScreen;
import selvolix.smartalytics.cards2.InternetTestScreen;
import selvolix.smartalytics.cards2.VitalsSummaryPage;
import selvolix.smartalytics.devicefilter.ProviderCache;
import selvolix.smartalytics.market.activity.ServiceProvidersActivity;
import selvolix.smartalytics.telephony.IdentityStore;
import selvolix.smartalytics.tool.core.monitor.DeviceMonitorService;
import selvolix.smartalytics.tool.core.settings.UserSettings;
import selvolix.smartalytics.tool.core.terms.TermsManager;
import selvolix.smartalytics.tool.integration.Launcher;
import selvolix.smartalytics.tool.integration.ToolSettings;
import stubs.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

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

    @Before
    public void freshInstall() {
        Screens.freshInstall();
    }


    /** J6: the five tabs each put their screen into the main screen. */
    @Test
    public void eachTabShowsItsScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        java.util.Map<String, Class<?>> screens = new java.util.HashMap<>();
        screens.put("Dash", DashboardCards.class);
        screens.put("Checks", EvalScreen.class);
        screens.put("Internet", InternetTestScreen.class);
        screens.put("Vitals", VitalsSummaryPage.class);
        screens.put("Toolbox", DashboardLayout.class);
        ActionItem[] tabs = AppState.menuFactory.getItemArray();
        assertEquals(5, tabs.length);
        for (ActionItem tab : tabs) {
            main.openTab(tab);
            assertTrue(tab.getTag(), screens.get(tab.getTag()).isInstance(main.currentTab));
            assertTrue(main.currentTab.getView().getParent() != null);
        }
    }

    /** J5 in the normal flow: on a first run the main screen asks for the terms; accepting them stores them. */
    @Test
    public void termsPromptAcceptsTerms() {
        assertTrue(TermsManager.needsTermsAcceptance());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View accept = Screens.findText(main, main.getString(R.string.accept));
        assertNotNull(accept);
        accept.performClick();
        assertTrue(Screens.waitFor(TermsManager::hasAcceptedTerms));
        // the version of the terms loaded from the server is stored and sent back
        assertEquals("3", UserSettings.termsVersion.getValue());
        assertTrue(Screens.waitFor(() -> server.uploadCount("agreements") == 1));
    }

    @Test
    public void declinedTermsStayUnaccepted() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.findText(main, main.getString(R.string.decline)).performClick();
        Screens.idle(100);
        assertFalse(TermsManager.hasAcceptedTerms());
        assertNotNull(Screens.findText(main, main.getString(R.string.terms_and_conditions_decline_response)));
    }

    /** J26: the Toolbox tab's service cards open the buyback and the repair providers. */
    @Test
    public void toolboxCardsOpenTheServiceProviders() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (ActionItem tab : AppState.menuFactory.getItemArray()) {
            if ("Toolbox".equals(tab.getTag())) main.openTab(tab);
        }
        String[][] cards = {{main.getString(R.string.market_service_buyback), "srvBuyback"},
                {main.getString(R.string.market_service_repairs), "srvRepair"}};
        for (String[] card : cards) {
            View view = Screens.findText(main, card[0]);
            while (!view.hasOnClickListeners()) view = (View) view.getParent();
            view.performClick();
            Screens.idle(100);
            android.content.Intent next = Screens.nextStarted();
            assertEquals(ServiceProvidersActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(card[1], ProviderCache.getServiceType());
            ServiceProvidersActivity providers = Robolectric.buildActivity(ServiceProvidersActivity.class, next).setup().get();
            assertFalse(providers.isFinishing());
            assertNotNull(Screens.findText(providers, card[0]));
        }
    }

    /** J29: once registered, with the monitor running, the main screen uploads the specs when the start asks. */
    @Test
    public void theMainScreenUploadsTheDeviceSpecsOnce() {
        Launcher.init(RuntimeEnvironment.getApplication(), new ToolSettings("test-licence-key", "test-authorization", "1.0", "1"));
        UserSettings.setMeasurementEnabled(true);
        Launcher.startMonitor();
        IdentityStore.storeToken("specs-" + System.nanoTime());
        selvolix.smartalytics.core.net.ApiBase.setToken(IdentityStore.getToken());
        Robolectric.buildActivity(MainActivity.class).setup();
        // the start looks for the token again 6 s after it began
        Screens.idle(6000);
        assertTrue(Screens.waitFor(() -> Boolean.TRUE.equals(UserSettings.deviceSpecsUploaded.getValue())));
        assertEquals(1, server.uploadCount("devices-specs"));
        DeviceMonitorService.stopDirect();
    }
}
