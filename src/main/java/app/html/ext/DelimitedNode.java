/*
 * Turns a flexmark Link that has one extra character directly before it into an inline link node
 * whose span starts one character earlier. The prefix character then belongs to this node's own
 * chars and text-opening marker instead of the text before it.
 */
package app.html.ext;

import com.vladsch.flexmark.ast.InlineLinkNode;
import com.vladsch.flexmark.ast.Link;
import com.vladsch.flexmark.util.sequence.BasedSequence;

public class DelimitedNode extends InlineLinkNode {

    public DelimitedNode(Link node) {
        // Both the full chars and the text-opening marker are widened back by one offset in the
        // base sequence; MentionParser builds this node only after checking that an '@' directly
        // precedes the link.
        super(node.getChars().baseSubSequence(node.getChars().getStartOffset() - 1, node.getChars().getEndOffset()), node.getChars().baseSubSequence(node.getChars().getStartOffset() - 1, node.getTextOpeningMarker().getEndOffset()),
                node.getText(), node.getTextClosingMarker(), node.getLinkOpeningMarker(), node.getUrl(), node.getTitleOpeningMarker(), node.getTitle(), node.getTitleClosingMarker(), node.getLinkClosingMarker());
    }

    @Override
    public void setTextChars(BasedSequence source) {
        // The first and last characters of source become the markers and the rest is trimmed into
        // text; for "[ bob ]" (length 7) the text is "bob".
        final int len = source.length();
        textOpeningMarker = source.subSequence(0, 1);
        text = source.subSequence(1, len - 1).trim();
        textClosingMarker = source.subSequence(len - 1, len);
    }
}
