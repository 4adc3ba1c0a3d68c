/*
 * A single shared instance keeps the in-memory map and the cache table in step. Each read or write
 * locks the map and then writes the entry through the SQL operator; an entry dropped from the map
 * is deleted from the table, and clear empties both. An entry's words are stored as JSON text with
 * the fields candidate, stroke, id, prop, attribute, icon and cell. On each hit they are rebuilt
 * as WnnWord objects marked as cloud cache.
 */
package jp.obdanor.simeji.cloudinput;

import android.content.Context;

import java.util.ArrayList;

import jp.co.cymera.openwnn.WnnWord;
import jp.obdanor.simeji.database.SimejiContent.CacheContent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remembers cloud candidates by reading and candidate count, in memory (least recently used
 * dropped past MAX_SIZE) and in the cloud cache table, which is loaded at start. The filter
 * decides what is stored (shouldNotCached) and what a hit gives back (shouldFiltered,
 * shouldDiscarded).
 */
public class CloudInputCache implements CloudCacheSqlOperator.CloudCacheSqlCallback {

    public interface CacheFilter {
        boolean shouldFiltered(WnnWord word);

        /**
         * convertCandidateSize is the candidate count given to get for this entry.
         */
        boolean shouldDiscarded(WnnWord word, int convertCandidateSize);

        boolean shouldNotCached(String stroke, WnnWord word);
    }

    private static final int MAX_SIZE = 500;

    private static CloudInputCache sInstance;

    private final CloudCacheSqlOperator mSqlOperator;
    private final CloudLruCache mCache;
    private CacheFilter mFilter;

    public static synchronized CloudInputCache getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept, so the instance does not hold on to the first
            // caller's activity or service.
            sInstance = new CloudInputCache(context.getApplicationContext());
        }
        return sInstance;
    }

    private CloudInputCache(Context context) {
        mSqlOperator = new CloudCacheSqlOperator(context, this);
        // Eviction happens inside put on the map, while the caller holds the map lock; the evicted
        // entry's row is then deleted from the table by its token.
        mCache = new CloudLruCache(MAX_SIZE) {
            private static final long serialVersionUID = 1L;

            @Override
            protected void onEvicted(CacheContent cache) {
                mSqlOperator.delete(cache.mToken);
            }
        };
        // Entries from the table fill the map at construction, so lookups can hit results stored
        // before the process started.
        mSqlOperator.load(mCache);
    }

    public void setFilter(CacheFilter filter) {
        mFilter = filter;
    }

    /**
     * The key joins count and reading, e.g. token("abc", 20) gives "20:abc", so the same reading
     * asked with another count is a separate entry.
     */
    private static String token(String stroke, int size) {
        return size + ":" + stroke;
    }

    /**
     * The cached words for the reading at this candidate count, or null when none are cached. A
     * hit counts and renews the entry.
     */
    public ArrayList<WnnWord> get(String stroke, int size) {
        CacheContent cache;
        synchronized (mCache) {
            cache = mCache.get(token(stroke, size));
            if (cache == null) {
                return null;
            }
            // A hit counts even when the filter later removes every word, so the result can be an
            // empty list rather than null; the updated entry is written back after the lock is
            // released.
            cache.mHitCount++;
            cache.mTimestamp = System.currentTimeMillis();
        }
        mSqlOperator.save(cache);

        ArrayList<WnnWord> words = new ArrayList<WnnWord>();
        try {
            JSONArray arr = new JSONArray(cache.mWords);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                WnnWord word = new WnnWord(o.getString("candidate"), o.getString("stroke"));
                word.id = o.optInt("id");
                word.prop = o.optInt("prop");
                word.attribute = o.optInt("attribute");
                word.icon = o.optInt("icon");
                word.cell = o.optInt("cell");
                word.isCloudCache = true;
                if (mFilter != null && (mFilter.shouldFiltered(word) || mFilter.shouldDiscarded(word, size))) {
                    continue;
                }
                words.add(word);
            }
        } catch (JSONException e) {
            // Unreadable stored JSON is treated as a miss, though the new hit count and timestamp
            // were already saved.
            return null;
        }
        return words;
    }

    /**
     * Stores the words the filter lets through; nothing is stored when none pass.
     */
    public void put(String stroke, ArrayList<WnnWord> words, int size) {
        JSONArray arr = new JSONArray();
        try {
            for (WnnWord word : words) {
                if (mFilter != null && mFilter.shouldNotCached(stroke, word)) {
                    continue;
                }
                JSONObject o = new JSONObject();
                o.put("candidate", word.candidate);
                o.put("stroke", word.stroke);
                o.put("id", word.id);
                o.put("prop", word.prop);
                o.put("attribute", word.attribute);
                o.put("icon", word.icon);
                o.put("cell", word.cell);
                arr.put(o);
            }
        } catch (JSONException e) {
            return;
        }
        // When words is empty or the filter rejects every word, no entry is made and any older
        // entry for the token stays as it was.
        if (arr.length() == 0) {
            return;
        }
        String token = token(stroke, size);
        CacheContent cache = new CacheContent(token, arr.toString(), 0, System.currentTimeMillis());
        synchronized (mCache) {
            // A replaced entry keeps its hit count but gets the new words and the current time;
            // replacing an existing key does not grow the map, so it evicts nothing.
            CacheContent old = mCache.get(token);
            if (old != null) {
                cache.mHitCount = old.mHitCount;
            }
            mCache.put(token, cache);
        }
        mSqlOperator.save(cache);
    }

    public void clear() {
        synchronized (mCache) {
            mCache.clear();
        }
        mSqlOperator.deleteAll();
    }

    @Override
    public void onSaveAllCompleted() {
    }

    @Override
    public void onDeleteAllCompleted() {
    }

    @Override
    public void onLoadCompleted() {
    }
}
