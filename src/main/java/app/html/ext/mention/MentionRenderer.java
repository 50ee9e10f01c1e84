package app.html.ext.mention;

import app.html.ext.DelimitedNode;
import com.vladsch.flexmark.html.HtmlWriter;
import com.vladsch.flexmark.html.renderer.NodeRenderer;
import com.vladsch.flexmark.html.renderer.NodeRendererContext;
import com.vladsch.flexmark.html.renderer.NodeRendererFactory;
import com.vladsch.flexmark.html.renderer.NodeRenderingHandler;
import com.vladsch.flexmark.util.data.DataHolder;

import java.util.Collections;
import java.util.Set;

/**
 * Renders a mention as a link with class "mention" whose text is "@" and the name.
 */
public class MentionRenderer implements NodeRenderer {

    @Override
    public Set<NodeRenderingHandler<?>> getNodeRenderingHandlers() {
        return Collections.singleton(new NodeRenderingHandler<>(DelimitedNode.class, this::render));
    }

    private void render(DelimitedNode node, NodeRendererContext context, HtmlWriter html) {
        html.attr("class", "mention").attr("href", node.getUrl()).withAttr().tag("a");
        html.text("@" + node.getText());
        html.tag("/a");
    }

    public static class MentionRendererFactory implements NodeRendererFactory {

        @Override
        public NodeRenderer apply(DataHolder options) {
            return new MentionRenderer();
        }
    }
}
