package selvolix.smartalytics.activities;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import io.selvolix.zinny.R;
import selvolix.smartalytics.app2.RoundedRectDrawable;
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

    /** J11: a shell command's output is shown even when it writes much to its error stream. */
    @Test
    public void consoleCommandOutputComesPastALongErrorStream() throws Exception {
        UserSettings.termsVersion.setValue("0.1");
        InsightsActivity insights = Robolectric.buildActivity(InsightsActivity.class).setup().get();
        File script = File.createTempFile("errors", ".sh");
        Files.write(script.toPath(), ("i=0; while [ $i -lt 5000 ]; do echo 'a line on the error stream' >&2; i=$((i+1)); done;"
                + " echo finished").getBytes());
        Environment.getExternalStorageDirectory().mkdirs();

        findInput(insights.getWindow().getDecorView()).setText(".sh " + script.getPath());
        Screens.findText(insights, "Measure").performClick();

        assertTrue(Screens.waitFor(() -> Screens.findText(insights, "finished\n") != null));
    }

    /** The console's button background keeps its size when drawn again with a stroke. */
    @Test
    public void aStrokedButtonKeepsItsSizeOverRedraws() {
        UserSettings.termsVersion.setValue("0.1");
        InsightsActivity insights = Robolectric.buildActivity(InsightsActivity.class).setup().get();
        RoundedRectDrawable background = (RoundedRectDrawable) Screens.findText(insights, "Measure").getBackground();
        background.getPaint().setStrokeWidth(4);
        background.setBounds(0, 0, 200, 40);

        background.draw(new Canvas());
        background.draw(new Canvas());

        assertEquals(new Rect(0, 0, 200, 40), background.getBounds());
    }

    static EditText findInput(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findInput(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
