/*
 * Queues work on the cache table of a content provider. Each public method wraps its request in an
 * Operator and adds it to a concurrent queue. It then notifies a Throttle that holds this Runnable
 * and a handler on a dedicated HandlerThread. When run() executes, it drains the queue in the
 * order requests were added and dispatches each one to the matching operation. Save-all, load and
 * delete-all report completion through the optional CloudCacheSqlCallback; single save and delete
 * do not.
 */
package jp.obdanor.simeji.cloudinput;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import jp.obdanor.simeji.database.SimejiContent.CacheContent;

public class CloudCacheSqlOperator implements Runnable {
    private final static boolean DEBUG = false;
    private final static String TAG = "CloudCacheSqlOperator";

    private Context mContext;
    private CloudCacheSqlCallback mCallback;
    private Throttle mThrottle;
    /**
     * Pending requests; several can pile up before run() executes, and each run() empties the
     * queue.
     */
    private ConcurrentLinkedQueue<Operator> mOperatorQueue = new ConcurrentLinkedQueue<Operator>();

    public interface CloudCacheSqlCallback {
        void onSaveAllCompleted();

        void onDeleteAllCompleted();

        void onLoadCompleted();
    }

    /**
     * One queued request: type is one of the OP_ constants, and param holds its argument, which is
     * a CacheContent, a token, a CloudLruCache, a map or null.
     */
    static class Operator {
        final static int OP_SAVE = 0;
        final static int OP_DELETE = 1;
        final static int OP_LOAD = 2;
        final static int OP_SAVE_ALL = 3;
        final static int OP_DELETE_ALL = 4;
        private int type;
        private Object param;

        public Operator(int t, Object p) {
            type = t;
            param = p;
        }
    }

    /**
     * Each instance starts its own HandlerThread, whose looper backs the Throttle's handler.
     */
    public CloudCacheSqlOperator(Context context, CloudCacheSqlCallback callback) {
        mContext = context;
        mCallback = callback;
        final HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        mThrottle = new Throttle("CloudCacheSqlThrottle", this, handler);
    }

    /**
     * Expects the cursor to sit on the stored row. When the stored words equal the new ones, the
     * words entry is removed from value so the update leaves that column alone. Returns true when
     * the words, hit count or timestamp differ; false makes saveOperation skip the write.
     */
    private boolean checkCacheUpdated(Cursor cursor, CacheContent cache, ContentValues value) {
        String oldWords = cursor.getString(CacheContent.COLUMN_WORDS);
        int hitCount = cursor.getInt(CacheContent.COLUMN_HIT_COUNT);
        long timestamp = cursor.getLong(CacheContent.COLUMN_TIMESTAMP);
        boolean sameWords = oldWords.equals(cache.mWords);
        if (sameWords) {
            value.remove("words");
        }
        return !sameWords || hitCount != cache.mHitCount || timestamp != cache.mTimestamp;
    }

    /**
     * Replaces the whole table: all rows are deleted, then the map is inserted in batches of 100
     * through one reused array. Example: 250 entries give full inserts at 100 and 200, leaving 50.
     * Slots 50 to 99 are then nulled to drop the previous batch's values before the last
     * bulkInsert.
     */
    private void saveAllOperation(Map<String, CacheContent> map) {
        final ContentResolver resolver = mContext.getContentResolver();
        int size = 0;
        resolver.delete(CacheContent.CONTENT_URI, null, null);
        int bulkCount = 100;
        int offset = 0;
        ContentValues[] valueList = new ContentValues[bulkCount];
        for (Iterator<Map.Entry<String, CacheContent>> it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, CacheContent> entry = it.next();
            CacheContent cache = entry.getValue();
            ContentValues value = cache.toContentValues();
            ++size;
            valueList[offset++] = value;
            if (offset >= bulkCount) {
                offset = 0;
                resolver.bulkInsert(CacheContent.CONTENT_URI, valueList);
            }
        }

        if (offset != 0) {
            for (int i = offset; i < bulkCount; i++) {
                valueList[i] = null;
            }
            resolver.bulkInsert(CacheContent.CONTENT_URI, valueList);
        }

        if (mCallback != null) {
            mCallback.onSaveAllCompleted();
        }
    }

    /**
     * The map is stored as given and read only when run() reaches it, so changes made before then
     * are included in the save.
     */
    public void saveAll(Map<String, CacheContent> map) {
        mOperatorQueue.add(new Operator(Operator.OP_SAVE_ALL, map));
        mThrottle.onEvent(0);
    }

    /**
     * Looks at only the first row matching the token. That row is updated only when
     * checkCacheUpdated finds a change; if no row matches, a new row is inserted. Any exception is
     * printed and the request is dropped.
     */
    private void saveOperation(CacheContent cache) {
        final ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(CacheContent.CONTENT_URI, CacheContent.CONTENT_PROJECTION,
                    "token=?", new String[] {
                        cache.mToken
                    }, null);
            ContentValues value = cache.toContentValues();
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(CacheContent.COLUMN_ID);
                if (checkCacheUpdated(cursor, cache, value)) {
                    Uri uri = ContentUris.withAppendedId(CacheContent.CONTENT_URI, id);
                    resolver.update(uri, value, null, null);
                }
            } else {
                resolver.insert(CacheContent.CONTENT_URI, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void save(CacheContent cache) {
        mOperatorQueue.add(new Operator(Operator.OP_SAVE, cache));
        mThrottle.onEvent(1);
    }

    /**
     * Returns the number of deleted rows, which run() ignores.
     */
    private int deleteOperation(String token) {
        final ContentResolver resolver = mContext.getContentResolver();
        return resolver.delete(CacheContent.CONTENT_URI, "token=?", new String[] {
                token
        });
    }

    public void delete(String token) {
        mOperatorQueue.add(new Operator(Operator.OP_DELETE, token));
        mThrottle.onEvent(1);
    }

    /**
     * Reads every row with the oldest timestamp first, skips rows with a null token, then puts the
     * rest into the cache, so newer entries are added last. onLoadCompleted fires even when the
     * query returns no cursor.
     */
    private void loadOperation(CloudLruCache cacheMap) {

        final ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = null;
        ArrayList<CacheContent> cacheList = new ArrayList<CacheContent>();
        try {
            cursor = resolver.query(CacheContent.CONTENT_URI, CacheContent.CONTENT_PROJECTION,
                    null, null, "timestamp ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    @SuppressWarnings("unused")
                    int id = cursor.getInt(CacheContent.COLUMN_ID);
                    String token = cursor.getString(CacheContent.COLUMN_TOKEN);
                    String words = cursor.getString(CacheContent.COLUMN_WORDS);
                    int hitCount = cursor.getInt(CacheContent.COLUMN_HIT_COUNT);
                    long timestamp = cursor.getLong(CacheContent.COLUMN_TIMESTAMP);
                    if (token != null) {
                        CacheContent cache = new CacheContent(token, words, hitCount, timestamp);
                        cacheList.add(cache);
                    }
                }
                // Filling the map in one synchronized block means code that locks the same map
                // sees either none or all of the loaded entries.
                synchronized (cacheMap) {
                    for (CacheContent cache : cacheList) {
                        cacheMap.put(cache.mToken, cache);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (mCallback != null) {
            mCallback.onLoadCompleted();
        }

    }

    public void load(CloudLruCache cacheMap) {
        mOperatorQueue.add(new Operator(Operator.OP_LOAD, cacheMap));
        mThrottle.onEvent(0);
    }

    private void deleteAllOperation() {
        final ContentResolver resolver = mContext.getContentResolver();
        resolver.delete(CacheContent.CONTENT_URI, null, null);
        if (mCallback != null) {
            mCallback.onDeleteAllCompleted();
        }
    }

    public void deleteAll() {
        mOperatorQueue.add(new Operator(Operator.OP_DELETE_ALL, null));
        mThrottle.onEvent(0);
    }

    /**
     * Polls until the queue is empty, so requests added while it runs are handled in the same
     * pass; an unknown type is skipped. Callbacks fire on whichever thread runs this.
     */
    @Override
    public void run() {
        for (;;) {
            Operator op = mOperatorQueue.poll();
            if (op == null) {
                break;
            } else {
                switch (op.type) {
                    case Operator.OP_SAVE:
                        saveOperation((CacheContent)op.param);
                        break;

                    case Operator.OP_SAVE_ALL:
                        saveAllOperation((Map<String, CacheContent>)op.param);
                        break;

                    case Operator.OP_DELETE:
                        deleteOperation((String)op.param);
                        break;

                    case Operator.OP_DELETE_ALL:
                        deleteAllOperation();
                        break;

                    case Operator.OP_LOAD:
                        loadOperation((CloudLruCache)op.param);
                        break;
                }
            }
        }
    }

}
