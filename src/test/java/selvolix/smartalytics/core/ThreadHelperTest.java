package selvolix.smartalytics.core;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ThreadHelperTest {

    @Test
    public void failuresGoToTheHandlerInsteadOfTheCaller() {
        List<Throwable> errors = new ArrayList<>();
        IOException thrown = new IOException("io");
        ThreadHelper.runSafely(() -> { throw thrown; }, errors::add);
        assertNull(ThreadHelper.callSafely(() -> Integer.parseInt("x"), errors::add));
        // without a handler the failure is dropped
        ThreadHelper.runSafely(() -> { throw thrown; }, null);
        assertEquals(2, errors.size());
        assertEquals(thrown, errors.get(0));
        assertEquals(NumberFormatException.class, errors.get(1).getClass());
    }
}
