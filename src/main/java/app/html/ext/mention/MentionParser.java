/*
 * Post-processes parsed Link nodes: when the text node just before a link ends with '@' and its
 * chars run straight into the link, the '@' is cut from that text. The link is then replaced by a
 * DelimitedNode that also spans the '@'. The factory registers interest in Link nodes only. The
 * NodeTracker is told of the removal and the addition so that later processing sees the rewritten
 * tree.
 */
package app.html.ext.mention;

import app.html.ext.DelimitedNode;
import com.vladsch.flexmark.ast.Link;
import com.vladsch.flexmark.ast.Text;
import com.vladsch.flexmark.parser.block.NodePostProcessor;
import com.vladsch.flexmark.parser.block.NodePostProcessorFactory;
import com.vladsch.flexmark.util.ast.Document;
import com.vladsch.flexmark.util.ast.Node;
import com.vladsch.flexmark.util.ast.NodeTracker;
import com.vladsch.flexmark.util.data.DataHolder;
import com.vladsch.flexmark.util.sequence.BasedSequence;

public class MentionParser extends NodePostProcessor {

    public MentionParser(DataHolder options) {
        // ignore options out of unused
    }

    @Override
    public void process(NodeTracker state, Node block) {
        if (block instanceof Link){
            Node parent = block.getPrevious();
            if (parent instanceof Text) {
                BasedSequence parentContent = parent.getChars();

                // isContinuedBy requires the link to start exactly where the text ends, so "hi
                // @[x](u)" matches but "hi @ [x](u)" does not; without a match the tree is left
                // untouched.
                if(parentContent.endsWith("@") && parentContent.isContinuedBy(block.getChars())) {
                    parent.setChars(parentContent.subSequence(0, parentContent.length() -1));
                } else {
                    return;
                }

                Node delimitedNode = new DelimitedNode((Link)block);
                // Children are moved across before unlinking so the link's inner text nodes end up
                // in the new node instead of leaving with the old link.
                delimitedNode.takeChildren(block);
                block.unlink();

                parent.insertAfter(delimitedNode);

                // The tracker is updated only after the new node is in the tree, so its children
                // are registered in their final place.
                state.nodeRemoved(block);
                state.nodeAddedWithChildren(delimitedNode);
            }
        }
    }

    public static class MentionParserFactory extends NodePostProcessorFactory {

        public MentionParserFactory(DataHolder options) {
            super(false);
            addNodes(new Class[]{Link.class});
        }

        @Override
        public NodePostProcessor apply(Document originalDocument) {
            return new MentionParser(originalDocument);
        }
    }
}
