package selvolix.smartalytics.activities;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.selvolix.zinny.R;
import selvolix.smartalytics.core.logging.Logger2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogsActivityTest {

    @Before
    public void freshInstall() {
        Screens.freshInstall();
    }


    /** J11: the log screen lists what the app logged and narrows the list to the filter text. */
    @Test
    public void logsAreListedAndFiltered() {
        Logger2.logObjects("logs test first entry zebra");
        Logger2.logObjects("logs test second entry okapi");
        LogsActivity logs = Robolectric.buildActivity(LogsActivity.class).setup().get();
        ListView list = logs.findViewById(R.id.log_list);
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() >= 2));

        ((EditText) logs.findViewById(R.id.filter_edit)).setText("okapi");
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(((String) list.getAdapter().getItem(0)).contains("second entry okapi"));
    }
}
