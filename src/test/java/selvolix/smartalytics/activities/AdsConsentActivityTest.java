package selvolix.smartalytics.activities;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdsConsentActivityTest {

    @Before
    public void freshInstall() {
        Screens.freshInstall();
    }


    /** J3: "see subscriptions" opens the subscription screen, marked as opened from the consent. */
    @Test
    public void subscriptionsButtonOpensSubscriptions() {
        AdsConsentActivity consent = Robolectric.buildActivity(AdsConsentActivity.class).setup().get();
        consent.subscriptionsButton.performClick();
        Intent next = Screens.nextStarted();
        assertEquals(IAPActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("openedFromAdsConsent_Extra", false));
    }

    /** Personalised ads lead on to the theme choice and close the consent screen. */
    @Test
    public void personalizedAdsOpenThemePicker() {
        AdsConsentActivity consent = Robolectric.buildActivity(AdsConsentActivity.class).setup().get();
        consent.personalizedAdsButton.performClick();
        assertEquals(ThemePickerActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        assertTrue(consent.isFinishing());
    }
}
