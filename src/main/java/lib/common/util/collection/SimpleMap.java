package lib.common.util.collection;

import java.util.LinkedHashMap;

/**
 * A hash map that keeps its keys in the order they were first put.
 */
public class SimpleMap<K, V> extends LinkedHashMap<K, V> {
}
