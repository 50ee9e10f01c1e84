package selvolix.smartalytics.core;

import selvolix.smartalytics.core.logging.LogTarget;
import selvolix.smartalytics.core.logging.Logger2;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ObjectUtilsTest {

    @Test
    public void callOrDefaultGivesTheResultOrTheDefaultOnThrowOrNull() {
        assertEquals("v", ObjectUtils.callOrDefault(() -> "v", "d"));
        assertEquals("d", ObjectUtils.callOrDefault(() -> { throw new IllegalStateException(); }, "d"));
        assertEquals(Long.valueOf(0), ObjectUtils.callOrDefault(() -> (Long) null, 0L));
    }

    @Test
    public void callOrDefaultLoggedLogsTheFailureAndGivesTheDefault() {
        List<String> lines = new ArrayList<>();
        Logger2.addTarget(new LogTarget() {
            public boolean write(String tag, String message, byte logLevel, Thread thread) { return lines.add(message); }
            public boolean isAvailable() { return true; }
        });
        int value = ObjectUtils.callOrDefaultLogged(() -> Integer.parseInt("x"), 7);
        assertEquals(7, value);
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).contains("NumberFormatException"));
    }
}
