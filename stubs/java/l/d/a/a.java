/*
 * Stand-in for a minified third-party cache (reference-holding map with a size limit and an
 * expiry time per entry) that the diagnostics log recorder uses; only the members it calls.
 */
package l.d.a;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A map holding its values strongly, softly or weakly, with a size limit (oldest entry dropped
 * first) and an expiry time per entry.
 */
public class a<K, V> {

    /** How values are held. */
    public enum b { STRONG, SOFT, WEAK }

    private final b strength;
    private final int maxSize;
    private final long expiryMillis;
    private final LinkedHashMap<K, Object[]> map = new LinkedHashMap<>();

    public a(b strength, int maxSize, long expiryMillis) {
        this.strength = strength;
        this.maxSize = maxSize;
        this.expiryMillis = expiryMillis;
    }

    /** put */
    public synchronized void a(K key, V value) {
        Object held = strength == b.SOFT ? new SoftReference<>(value)
                : strength == b.WEAK ? new WeakReference<>(value) : value;
        map.remove(key);
        map.put(key, new Object[]{held, System.currentTimeMillis()});
        while (map.size() > maxSize) {
            Iterator<K> it = map.keySet().iterator();
            it.next();
            it.remove();
        }
    }

    /** get; null when absent, expired or collected */
    public synchronized V a(K key) {
        Object[] entry = map.get(key);
        if (entry == null) return null;
        V value = unwrap(entry);
        if (value == null || expired(entry)) {
            map.remove(key);
            return null;
        }
        return value;
    }

    /** clear */
    public synchronized void c() {
        map.clear();
    }

    /** keys of the live entries */
    public synchronized Set<K> d() {
        purge();
        return new java.util.LinkedHashSet<>(map.keySet());
    }

    /** number of live entries */
    public synchronized int e() {
        purge();
        return map.size();
    }

    private void purge() {
        List<K> dead = new ArrayList<>();
        for (Map.Entry<K, Object[]> entry : map.entrySet()) {
            if (unwrap(entry.getValue()) == null || expired(entry.getValue())) dead.add(entry.getKey());
        }
        for (K key : dead) map.remove(key);
    }

    private boolean expired(Object[] entry) {
        return expiryMillis > 0 && System.currentTimeMillis() - (Long) entry[1] > expiryMillis;
    }

    @SuppressWarnings("unchecked")
    private V unwrap(Object[] entry) {
        Object held = entry[0];
        return held instanceof Reference ? ((Reference<V>) held).get() : (V) held;
    }
}
