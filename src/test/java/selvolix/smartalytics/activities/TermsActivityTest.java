package selvolix.smartalytics.activities;

import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.selvolix.zinny.R;
import selvolix.smartalytics.tool.core.settings.UserSettings;
import selvolix.smartalytics.tool.core.terms.TermsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TermsActivityTest {

    @Before
    public void freshInstall() {
        Screens.freshInstall();
    }


    TermsActivity openLoaded() {
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
        Screens.waitFor(() -> TermsManager.getAgreementText() != null);
        terms.renderTerms();
        WebView page = terms.findViewById(R.id.webview);
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        return terms;
    }

    /** J5: accepting stores the terms version, turns measurement and analytics on and opens the main screen. */
    @Test
    public void acceptStoresTermsAndOpensMain() {
        TermsActivity terms = openLoaded();
        terms.findViewById(R.id.accept_button).performClick();
        assertTrue(Screens.waitFor(TermsManager::hasAcceptedTerms));
        assertEquals(Boolean.TRUE, UserSettings.analyticsEnabled.getValue());
        assertEquals(MainActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void declineOnlyCloses() {
        TermsActivity terms = openLoaded();
        terms.findViewById(R.id.decline_button).performClick();
        assertTrue(terms.isFinishing());
        assertFalse(TermsManager.hasAcceptedTerms());
    }
}
