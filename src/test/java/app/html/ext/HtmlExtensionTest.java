package app.html.ext;

import com.vladsch.flexmark.parser.Parser;
import com.vladsch.flexmark.util.ast.Node;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HtmlExtensionTest {

    @Test
    public void mentionBecomesItsNode() {
        Parser parser = Parser.builder().extensions(Collections.singletonList(HtmlExtension.create())).build();

        Node text = parser.parse("Hi @[Ann](ann)").getFirstChild().getFirstChild();
        Node mention = text.getNext();

        assertEquals("Hi ", text.getChars().toString());
        assertTrue(mention instanceof DelimitedNode);
        assertEquals("Ann", ((DelimitedNode) mention).getText().toString());
    }
}
