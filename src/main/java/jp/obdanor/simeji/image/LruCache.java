package jp.obdanor.simeji.image;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache of at most maxSize (in sizeOf units) that drops the least recently used entries first.
 * Unlike android.util.LruCache, the size of an entry may change while it is cached: changeSize
 * adds the change to the total.
 */
class LruCache<K, V> {
    private final LinkedHashMap<K, V> map = new LinkedHashMap<K, V>(0, 0.75f, true);
    private final int maxSize;
    private int size;

    LruCache(int maxSize) {
        this.maxSize = maxSize;
    }

    public final V get(K key) {
        synchronized (this) {
            return map.get(key);
        }
    }

    public final V put(K key, V value) {
        V previous;
        synchronized (this) {
            size += sizeOf(key, value);
            previous = map.put(key, value);
            if (previous != null) {
                size -= sizeOf(key, previous);
            }
        }
        if (previous != null) {
            entryRemoved(false, key, previous, value);
        }
        trimToSize(maxSize);
        return previous;
    }

    public final V remove(K key) {
        V previous;
        synchronized (this) {
            previous = map.remove(key);
            if (previous != null) {
                size -= sizeOf(key, previous);
            }
        }
        if (previous != null) {
            entryRemoved(false, key, previous, null);
        }
        return previous;
    }

    /**
     * Adds delta to the total size, evicting entries if it is now too big; returns the new total.
     */
    public int changeSize(int delta) {
        synchronized (this) {
            size += delta;
        }
        trimToSize(maxSize);
        synchronized (this) {
            return size;
        }
    }

    private void trimToSize(int max) {
        while (true) {
            K key;
            V value;
            synchronized (this) {
                if (size <= max || map.isEmpty()) {
                    break;
                }
                Map.Entry<K, V> eldest = map.entrySet().iterator().next();
                key = eldest.getKey();
                value = eldest.getValue();
                map.remove(key);
                size -= sizeOf(key, value);
            }
            entryRemoved(true, key, value, null);
        }
    }

    /** A copy of the entries, least recently used first. */
    public final synchronized Map<K, V> snapshot() {
        return new LinkedHashMap<K, V>(map);
    }

    protected int sizeOf(K key, V value) {
        return 1;
    }

    /**
     * Called when an entry is evicted (evicted true), removed or replaced.
     */
    protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
    }
}
