package selvolix.smartalytics.core.logging;

/**
 * The class, method and line a log call came from.
 */
public class CallSite {

    protected final String className;
    protected final String method;
    protected final int line;

    public CallSite(String className, String method, int line) {
        this.className = className;
        this.method = method;
        this.line = line;
    }

    /** e.g. "a.b.Foo.bar():12", the form of Logger2's stack trace lines */
    @Override
    public String toString() {
        return className + '.' + method + "():" + line;
    }
}
