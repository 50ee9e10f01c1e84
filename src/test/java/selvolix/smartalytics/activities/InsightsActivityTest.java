package selvolix.smartalytics.activities;

import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.selvolix.zinny.R;
import selvolix.smartalytics.tool.core.settings.UserSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InsightsActivityTest {

    @Before
    public void freshInstall() {
        Screens.freshInstall();
    }

    /** J11: the debug screen shows the command console and opens the app traffic stats. */
    @Test
    public void consoleAndTrafficStats() {
        UserSettings.termsVersion.setValue("0.1");
        InsightsActivity insights = Robolectric.buildActivity(InsightsActivity.class).setup().get();
        ViewGroup details = insights.findViewById(R.id.details_group);
        assertEquals(2, details.getChildCount());
        Screens.findText(insights, "App traffic stats").performClick();
        assertEquals(1, details.getChildCount());
        assertTrue(details.getChildAt(0) != null);
    }

    /** While the terms are not accepted the screen sends the user to the terms. */
    @Test
    public void withoutTermsRedirectsToTerms() {
        InsightsActivity insights = Robolectric.buildActivity(InsightsActivity.class).setup().get();
        assertEquals(TermsActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        assertTrue(insights.isFinishing());
    }
}
