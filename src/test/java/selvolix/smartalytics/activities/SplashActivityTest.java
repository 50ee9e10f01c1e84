package selvolix.smartalytics.activities;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.tool.core.settings.UserSettings;
import selvolix.smartalytics.tool.core.terms.TermsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void freshInstall() {
        Screens.freshInstall();
    }

    Intent openSplash(Intent intent) {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        Screens.idle(1000);
        return Screens.nextStarted();
    }

    /** J2: a first run goes from the splash to the consent screen. */
    @Test
    public void firstRunOpensConsent() {
        Session.setEnabled(true);
        assertEquals(AdsConsentActivity.class.getName(), openSplash(new Intent()).getComponent().getClassName());
    }

    @Test
    public void laterRunWithoutThemeOpensThemePicker() {
        assertEquals(ThemePickerActivity.class.getName(), openSplash(new Intent()).getComponent().getClassName());
    }

    @Test
    public void laterRunWithThemeOpensMainScreen() {
        UserSettings.uiTheme.setValue("light");
        assertEquals(MainActivity.class.getName(), openSplash(new Intent()).getComponent().getClassName());
    }

    /** extraTcAcc accepts the terms and closes the splash without opening another screen. */
    @Test
    public void termsExtraAcceptsTermsAndOnlyCloses() {
        Intent intent = new Intent().putExtra("extraTcAcc", true).putExtra("extraMaxTimeout", 500L);
        assertNull(openSplash(intent));
        assertTrue(Screens.waitFor(TermsManager::hasAcceptedTerms));
    }
}
