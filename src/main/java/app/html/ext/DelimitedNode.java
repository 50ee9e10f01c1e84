package app.html.ext;

import g.f.a.b.m0;
import g.f.a.b.n0;
import g.f.a.i.u.a;

public class DelimitedNode extends m0 {

    public DelimitedNode(n0 node) {
        super(node.e().c(node.e().K() - 1, node.e().E()), node.e().c(node.e().K() - 1, node.d0().E()),
                node.b0(), node.c0(), node.a0(), node.Y(), node.X(), node.V(), node.W(), node.Z());
    }

    @Override
    public void n(a source) {
        // Keeps the first and last character apart and trims the middle, so "[ x ]" gives "[", "x"
        // and "]".
        final int len = source.length();
        q = source.subSequence_2(0, 1);
        r = source.subSequence_2(1, len - 1).trim();
        s = source.subSequence_2(len - 1, len);
    }
}
