package jp.obdanor.simeji.cloudinput;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.obdanor.simeji.database.SimejiContent.CacheContent;

/**
 * Cached cloud results by token, least recently used first. Past maxSize entries the eldest is
 * dropped and handed to onEvicted. Callers synchronize on the map.
 */
public class CloudLruCache extends LinkedHashMap<String, CacheContent> {
    private static final long serialVersionUID = 1L;

    private final int mMaxSize;

    public CloudLruCache(int maxSize) {
        super(16, 0.75f, true);
        mMaxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, CacheContent> eldest) {
        if (size() > mMaxSize) {
            onEvicted(eldest.getValue());
            return true;
        }
        return false;
    }

    protected void onEvicted(CacheContent cache) {
    }
}
