package app.html.ext.mention;

import app.html.ext.DelimitedNode;
import g.f.a.b.n0;
import g.f.a.b.n1;
import g.f.a.b.v;
import g.f.a.b.v0;
import g.f.a.g.m.l_2;
import g.f.a.g.m.m_2;
import g.f.a.i.j_2;

public class MentionParser extends l_2 {

    public MentionParser(g.f.a.i.t.a options) {
        // ignore options out of unused
    }

    @Override
    public void a(j_2 state, v0 block) {
        if (block instanceof n0){
            v0 parent = block.p();
            if (parent instanceof n1) {
                g.f.a.i.u.a parentContent = parent.e();

                // Returns without changes unless both checks on the parent's content pass; when
                // they do, the last character of the parent's content is dropped before the block
                // is replaced.
                if(parentContent.a("@") && parentContent.b(block.e())) {
                    parent.i(parentContent.subSequence_2(0, parentContent.length() -1));
                } else {
                    return;
                }

                // Replaces block with a DelimitedNode built from it, then passes both to the
                // parser state, the old block first.
                v0 delimitedNode = new DelimitedNode((n0)block);
                delimitedNode.e(block);
                block.U();

                parent.b(delimitedNode);

                state.a(block);
                state.d(delimitedNode);
            }
        }
    }

    public static class MentionParserFactory extends m_2 {

        public MentionParserFactory(g.f.a.i.t.a options) {
            super(false);
            a(new Class[]{n0.class});
        }

        @Override
        public l_2 a(v originalDocument) {
            return new MentionParser(originalDocument);
        }
    }
}
