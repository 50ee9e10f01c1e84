package selvolix.smartalytics.core.text;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DelimitedReplacerTest {
    private final DelimitedReplacer replacer = new DelimitedReplacer("[", "]");

    @Test
    public void replacesEachDelimitedSpanAndDropsAnUnclosedOne() {
        assertEquals("a_c_", replacer.replaceDelimited("a[b]c"));
        assertEquals("a_", replacer.replaceDelimited("a[bc"));
        assertEquals("_", replacer.replaceDelimited(""));
    }
}
