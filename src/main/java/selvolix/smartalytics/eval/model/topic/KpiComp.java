/*
 * Pairs a string resource id with a Boolean Callable and hands call() to it, so it works as a
 * Callable while still carrying its name.
 */
package selvolix.smartalytics.eval.model.topic;

import java.util.concurrent.Callable;

public class KpiComp implements Callable<Boolean> {

    int nameStrId;
    Callable<Boolean> callable;

    public KpiComp(int nameStrId, Callable<Boolean> callable) {
        this.nameStrId = nameStrId;
        this.callable = callable;
    }

    public int getNameStrId() {
        return nameStrId;
    }

    @Override
    public Boolean call() throws Exception {
        return callable.call();
    }
}
