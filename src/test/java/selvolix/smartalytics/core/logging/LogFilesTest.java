package selvolix.smartalytics.core.logging;

import android.app.Application;

import selvolix.smartalytics.core.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogFilesTest {

    @Test
    public void pruneDeletesLogsOlderThanTheAgeLimit() throws IOException {
        Session.init(RuntimeEnvironment.getApplication());
        File dir = LogFiles.getLogDir();
        dir.mkdirs();
        File old = write(new File(dir, "old_1"));
        File fresh = write(new File(dir, "fresh_1"));
        old.setLastModified(System.currentTimeMillis() - 11L * 86_400_000L);

        LogFiles.pruneLogs(864000000L, 8388608);

        assertFalse(old.exists());
        assertTrue(fresh.exists());
    }

    private static File write(File f) throws IOException {
        try (FileWriter w = new FileWriter(f)) {
            w.write("a log line of some length\n");
        }
        return f;
    }
}
