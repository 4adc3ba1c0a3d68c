/*
 * Defines the provider authority and base URI shared by the skin and cloud cache tables, and an
 * abstract base whose subclasses turn a row object into ContentValues for insert or update.
 * CacheContent describes the cloud cache table: its URI under the base, a projection whose order
 * the COLUMN_ indexes follow, and a row object holding token, words, hit count and timestamp.
 */
package jp.obdanor.simeji.database;

import android.content.ContentValues;
import android.net.Uri;

public abstract class SimejiContent {
    
    public static final String AUTHORITY = "com.talrabex.android.input.riyu.simejiprovider";
    /**
     * Table URIs are built by appending a path to this, as LocalSkinContent does with "/localskin"
     * and CacheContent with "/cloudcache".
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public static final String PARAMETER_LIMIT = "limit";

    /**
     * Column names of the CloudCache table.
     */
    public interface CacheColumns {
        public static final String ID = "_id";

        public static final String TOKEN = "token";
        public static final String WORDS = "words";
        public static final String HIT_COUNT = "hitCount";
        public static final String TIMESTAMP = "timestamp";
    }

    /**
     * Both shown implementations return every data column and leave out _id.
     */
    public abstract ContentValues toContentValues();

    /**
     * Contract class for interacting with CloudCache.
     */
    public static final class CacheContent extends SimejiContent {

        public static final String TABLE_NAME = "CloudCache";

        public static final Uri CONTENT_URI = Uri.parse(SimejiContent.CONTENT_URI + "/cloudcache");

        /**
         * Order must match COLUMN_ID through COLUMN_TIMESTAMP below, which index cursors made with
         * this projection.
         */
        public static final String CONTENT_PROJECTION[] = {
            CacheColumns.ID,
            CacheColumns.TOKEN,
            CacheColumns.WORDS,
            CacheColumns.HIT_COUNT,
            CacheColumns.TIMESTAMP
        };

        // Column indexes in CONTENT_PROJECTION
        public static final int COLUMN_ID        = 0;
        public static final int COLUMN_TOKEN     = 1;
        public static final int COLUMN_WORDS     = 2;
        public static final int COLUMN_HIT_COUNT = 3;
        public static final int COLUMN_TIMESTAMP = 4;

        public String mToken;
        public String mWords;
        public int    mHitCount;
        public long   mTimestamp;

        public CacheContent(String token, String words, int hitCount, long timestamp) {
            mToken = token;
            mWords = words;
            mHitCount = hitCount;
            mTimestamp = timestamp;
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues contentValues = new ContentValues();
            contentValues.put(CacheColumns.TOKEN, mToken);
            contentValues.put(CacheColumns.WORDS, mWords);
            contentValues.put(CacheColumns.HIT_COUNT, mHitCount);
            contentValues.put(CacheColumns.TIMESTAMP, mTimestamp);

            return contentValues;
        }
    }
}
