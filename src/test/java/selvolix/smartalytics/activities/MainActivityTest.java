package selvolix.smartalytics.activities;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.selvolix.zinny.R;
import selvolix.smartalytics.app2.AppState;
import selvolix.smartalytics.app2.items.ActionItem;
import selvolix.smartalytics.cards2.DashboardCards;
import selvolix.smartalytics.cards2.DashboardLayout;
import selvolix.smartalytics.cards2.EvalScreen;
import selvolix.smartalytics.cards2.InternetTestScreen;
import selvolix.smartalytics.cards2.VitalsSummaryPage;
import selvolix.smartalytics.tool.core.terms.TermsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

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
    }

    @Test
    public void declinedTermsStayUnaccepted() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.findText(main, main.getString(R.string.decline)).performClick();
        Screens.idle(100);
        assertFalse(TermsManager.hasAcceptedTerms());
        assertNotNull(Screens.findText(main, main.getString(R.string.terms_and_conditions_decline_response)));
    }
}
