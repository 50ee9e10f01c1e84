/*
 * Holds the log targets that Logger2 writes to. targetsFor ignores the thread: it returns the
 * whole live set whenever parameters are given, and an empty set otherwise. Logger2 adds targets
 * through getTargets and copies the set under its class lock.
 */
package selvolix.smartalytics.core.logging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LogTargetRegistry {

    protected Set<LogTarget> targets = new HashSet<>();

    @NonNull
    Collection<LogTarget> targetsFor(@Nullable Thread contextThread, Object... params){
        if (params==null || params.length<=0) return Collections.emptySet();
        return targets;
    }

    public Set<LogTarget> getTargets() {
        return targets;
    }
}
