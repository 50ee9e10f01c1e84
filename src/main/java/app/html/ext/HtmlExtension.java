/*
 * Registers mention support with flexmark: on the parser side a post-processor that rewrites
 * '@'-prefixed links, and on the renderer side a node renderer for them. The constructor is
 * private, so create is the only way to get an instance. Neither builder receives extra options.
 */
package app.html.ext;

import app.html.ext.mention.MentionParser;
import app.html.ext.mention.MentionRenderer;
import com.vladsch.flexmark.html.HtmlRenderer;
import com.vladsch.flexmark.parser.Parser;
import com.vladsch.flexmark.util.data.MutableDataHolder;

public class HtmlExtension implements Parser.ParserExtension, HtmlRenderer.HtmlRendererExtension {

    private HtmlExtension() {}

    public static com.vladsch.flexmark.util.misc.Extension create() {
        return new HtmlExtension();
    }

    @Override
    public void extend(Parser.Builder builder) {
        builder.postProcessorFactory(new MentionParser.MentionParserFactory(builder));
    }

    @Override
    public void extend(HtmlRenderer.Builder builder, String inlineParserGroup) {
        // The mention renderer is added only when the renderer type string is exactly "HTML"; any
        // other renderer type gets no mention rendering.
        if (inlineParserGroup.equals("HTML")) {
            builder.nodeRendererFactory(new MentionRenderer.MentionRendererFactory());
        }
    }

    @Override
    public void parserOptions(MutableDataHolder output) {
        // do nothing
    }

    @Override
    public void rendererOptions(MutableDataHolder output) {
        // do nothing
    }
}
