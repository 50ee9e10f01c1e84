package app.html.ext;

import app.html.ext.mention.MentionParser;
import app.html.ext.mention.MentionRenderer;
import g.f.a.e.e_2;
import g.f.a.g.i_2;
import g.f.a.i.t.d_2;

public class HtmlExtension implements i_2.c_2, e_2.c_2 {

    /**
     * Instances come only from create().
     */
    private HtmlExtension() {}

    public static g.f.a.a create() {
        return new HtmlExtension();
    }

    @Override
    public void a(i_2.b builder) {
        builder.a(new MentionParser.MentionParserFactory(builder));
    }

    @Override
    public void a(e_2.b builder, String inlineParserGroup) {
        // The mention renderer is registered only for the "HTML" group; any other group gets
        // nothing from this extension.
        if (inlineParserGroup.equals("HTML")) {
            builder.a(new MentionRenderer.MentionRendererFactory());
        }
    }

    @Override
    public void a(d_2 output) {
        // do nothing
    }

    @Override
    public void b(d_2 output) {
        // do nothing
    }
}
