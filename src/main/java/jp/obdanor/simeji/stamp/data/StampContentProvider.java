/*
 * Exposes the STAMP and CUSTOM tables of StampDatabaseHelper through a content provider. A static
 * UriMatcher maps each request URI to a code: collection URIs serve insert and query, and
 * id-suffixed URIs serve delete. onCreate opens one readable and one writable handle, and every
 * other method depends on that. A read-write lock lets queries run together while inserts and
 * deletes run alone, and each write then notifies observers of the request URI.
 */
package jp.obdanor.simeji.stamp.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class StampContentProvider extends ContentProvider {

    public static class StampColumns implements BaseColumns {
        /**
         * Matches code 0; appending "/<id>" gives the code 2 form that delete accepts.
         */
        public static final String URI = "content://" + AUTHORITY + "/STAMP";
        public static final String TABLE_NAME = "STAMP";
        public static final String TITLE_COLUMN = "TITLE";
        public static final String SUBTITLE_COLUMN = "SUB_TITLE";
        public static final String PACKAGE_COLUMN = "PACKAGE";
        public static final String DESC_COLUMN = "DESC";
        public static final String FORMAT_COLUMN = "FORMAT";
        public static final String BANNER_COLUMN = "BANNER";
        public static final String COUNT_COLUMN = "COUNT";
        public static final String PREFIX_COLUMN = "PREFIX";
        /**
         * Lists the highest _id first, which is the most recently inserted row because _id
         * autoincrements.
         */
        public static final String SORT_BY = BaseColumns._ID + " DESC";
    }

    public static class CustomStampColumns implements BaseColumns {
        public static final String URI = "content://" + AUTHORITY + "/CUSTOM";
        public static final String TABLE_NAME = "CUSTOM";
        public static final String PATH = "PATH";
        public static final String SORT_BY = BaseColumns._ID + " DESC";
    }

    public static final String AUTHORITY = "com.talrabex.android.input.riyu.stamp.provider";
    /**
     * Codes: 0 STAMP, 1 CUSTOM, 2 STAMP/#, 3 CUSTOM/#. "#" matches digits only, so "STAMP/12"
     * gives 2 and "STAMP/abc" gives NO_MATCH (-1).
     */
    private static final UriMatcher sMatcher;
    static {
        sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sMatcher.addURI(AUTHORITY, "STAMP", 0);
        sMatcher.addURI(AUTHORITY, "CUSTOM", 1);
        sMatcher.addURI(AUTHORITY, "STAMP/#", 2);
        sMatcher.addURI(AUTHORITY, "CUSTOM/#", 3);
    }

    /**
     * Guards both database handles: readers share the read lock, and writers take the write lock
     * exclusively.
     */
    private final ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();

    private StampDatabaseHelper mHelper;
    private SQLiteDatabase mWriteDb, mReadDb;

    /**
     * Opens both handles eagerly, so later calls find mReadDb and mWriteDb already set.
     */
    public boolean onCreate() {
        mHelper = new StampDatabaseHelper(getContext());
        mReadDb = mHelper.getReadableDatabase();
        mWriteDb = mHelper.getWritableDatabase();

        return true;
    }

    /**
     * Deletes only by id URI and ignores selection and selectionArgs; for example, ".../CUSTOM/12"
     * removes the CUSTOM row with _id 12. Other URIs delete nothing and return 0.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        mLock.writeLock().lock();

        int count = 0;
        try {
            String id;
            switch (sMatcher.match(uri)) {
                case 2:
                    // parseId reads the last path segment as a long, which is then bound as the
                    // "?" argument.
                    id = String.valueOf(ContentUris.parseId(uri));
                    count = mWriteDb.delete(StampColumns.TABLE_NAME, BaseColumns._ID + "=?", new String[] { id });
                    break;
                case 3:
                    id = String.valueOf(ContentUris.parseId(uri));
                    count = mWriteDb.delete(CustomStampColumns.TABLE_NAME, BaseColumns._ID + "=?", new String[] { id });
                    break;
                default:
                    break;
            }
        } finally {
            mLock.writeLock().unlock();
        }

        // Runs after the lock is released, and runs even when count is 0 or the URI did not match.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    /**
     * Returns null for every URI; no MIME types are declared.
     */
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Only the collection URIs (codes 0 and 1) insert. The new row id is discarded and null is
     * returned in every case.
     */
    public Uri insert(Uri uri, ContentValues values) {

        mLock.writeLock().lock();

        try {
            switch (sMatcher.match(uri)) {
                case 0:
                    mWriteDb.insert(StampColumns.TABLE_NAME, null, values);
                    break;
                case 1:
                    mWriteDb.insert(CustomStampColumns.TABLE_NAME, null, values);
                    break;
                default:
                    break;
            }
        } finally {
            mLock.writeLock().unlock();
        }

        getContext().getContentResolver().notifyChange(uri, null);

        return null;
    }

    /**
     * Only the collection URIs are served; id URIs and unknown URIs return a null cursor. The read
     * lock is released before the caller reads the cursor's rows.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = null;

        mLock.readLock().lock();

        try {
            switch (sMatcher.match(uri)) {
                case 0:
                    cursor = mReadDb.query(StampColumns.TABLE_NAME, projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case 1:
                    cursor = mReadDb.query(CustomStampColumns.TABLE_NAME, projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                default:
                    break;
            }
        } finally {
            mLock.readLock().unlock();
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update request throws, so rows can only be inserted or deleted.
        throw new UnsupportedOperationException();
    }
}
