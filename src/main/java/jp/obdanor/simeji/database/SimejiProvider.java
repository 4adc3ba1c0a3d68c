/*
 * Exposes the CloudCache and LocalSkin tables of SimejiProvider.db as a content provider, with a
 * list URI and a single-row URI for each table. Each call matches its URI to a code whose bits
 * above BASE_SHIFT give the index into TABLE_NAMES. It then opens the shared database lazily
 * through getDatabase and runs the query, insert, update or delete on that table. Single-row URIs
 * add an _id condition to the caller's selection. applyBatch and bulkInsert run their work in one
 * transaction on the same database.
 */
package jp.obdanor.simeji.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

import com.talrabex.android.input.riyu.util.Logging;

import java.util.ArrayList;

public class SimejiProvider extends ContentProvider {
    private static final String TAG = "SimejiProvider";
    private static boolean DEBUG_DB = false;

    private static final String DATABASE_NAME = "SimejiProvider.db";

    /**
     * The order must follow the match codes: index 0 serves the codes under CLOUD_CACHE_BASE and
     * index 1 serves those under LOCALSKIN_BASE.
     */
    private static final String[] TABLE_NAMES = {"CloudCache",
        "LocalSkin"};
    private static final int CLOUD_CACHE_BASE = 0;
    private static final int CLOUD_CACHE = CLOUD_CACHE_BASE + 0;
    private static final int CLOUD_CACHE_ID = CLOUD_CACHE_BASE + 1;
    /**
     * 1 << 12 is 4096, so LOCALSKIN is 4097 and LOCALSKIN_ID is 4098; both shift down by
     * BASE_SHIFT to table index 1.
     */
    private static final int LOCALSKIN_BASE = 1 << 12;
    private static final int LOCALSKIN = LOCALSKIN_BASE + 1;
    private static final int LOCALSKIN_ID = LOCALSKIN_BASE + 2;

    /**
     * Must equal the shift used for LOCALSKIN_BASE, or getTableName picks the wrong table.
     */
    private static final int BASE_SHIFT = 12;

    /**
     * Static and therefore shared by every provider instance; each constructor call adds the same
     * four patterns to it.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase mDatabase;

    public SimejiProvider() {
        UriMatcher matcher = sURIMatcher;
        matcher.addURI("com.talrabex.android.input.riyu.simejiprovider", "cloudcache",
            CLOUD_CACHE_BASE + 0);
        matcher.addURI("com.talrabex.android.input.riyu.simejiprovider", "cloudcache/#",
            CLOUD_CACHE_BASE + 1);
        matcher.addURI("com.talrabex.android.input.riyu.simejiprovider", "localskin",
                LOCALSKIN_BASE + 1);
        matcher.addURI("com.talrabex.android.input.riyu.simejiprovider", "localskin/#",
                LOCALSKIN_BASE + 2);
    }

    /**
     * Does no setup; the database is opened on the first call that needs it, through getDatabase.
     */
    @Override
    public boolean onCreate() {
        return false;
    }

    private static int findMatch(Uri uri, String methodName) {
        // UriMatcher returns NO_MATCH, which is -1, for an unknown URI, so any negative code is
        // rejected here.
        int match = sURIMatcher.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        } else if (DEBUG_DB) {
            Logging.V(TAG, methodName + ": uri=" + uri + ", match is " + match);
        }
        return match;
    }

    /**
     * Prefixes the row id to an optional selection: id "7" with selection "name=?" gives "_id=7
     * AND (name=?)", and a null selection gives just "_id=7". The id goes into the SQL text as is,
     * and the # pattern in the matcher lets only digits through.
     */
    private String whereWithId(String id, String selection) {
        StringBuilder sb = new StringBuilder(256);
        sb.append("_id");
        sb.append('=');
        sb.append(id);
        if (selection != null) {
            sb.append(" AND (");
            sb.append(selection);
            sb.append(')');
        }
        return sb.toString();
    }

    /**
     * Synchronized so that concurrent first calls make only one helper and one database; after
     * that the cached handle is returned for the life of this provider.
     */
    synchronized SQLiteDatabase getDatabase(Context context) {
        if (mDatabase != null) {
            return mDatabase;
        } else {
            SimejiDatabaseHelper helper = new SimejiDatabaseHelper(context, DATABASE_NAME);
            mDatabase = helper.getWritableDatabase();

            if (DEBUG_DB) {
                Log.d(TAG, "EmailProvider ready.");
            }
            return mDatabase;
        }
    }

    // The table index is kept in the bits above BASE_SHIFT of the match code
    private static String getTableName(int match) {
        // Example: LOCALSKIN_ID 4098 >> 12 is 1, giving LocalSkin, and CLOUD_CACHE_ID 1 >> 12 is
        // 0, giving CloudCache.
        return TABLE_NAMES[match >> BASE_SHIFT];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        long startTime = 0;
        if (DEBUG_DB) {
            startTime = System.nanoTime();
        }
        int match;
        try {
            match = findMatch(uri, "query");
        } catch (IllegalArgumentException e) {
            throw e;
        }
        Cursor c = null;
        Context context = getContext();
        SQLiteDatabase db = getDatabase(context);
        String table = getTableName(match);
        // An optional limit query parameter becomes the LIMIT clause; without it the value is null
        // and no limit applies.
        String limitParam = uri.getQueryParameter("limit");
        try {
            switch (match) {
                case CLOUD_CACHE:
                case LOCALSKIN:
                    c = db.query(table, projection, selection, selectionArgs, null, null,
                            sortOrder, limitParam);
                    break;
                case CLOUD_CACHE_ID:
                case LOCALSKIN_ID:
                    // Segment 0 is the table path and segment 1 is the id, so localskin/7 yields
                    // "7".
                    String id = uri.getPathSegments().get(1);
                    String where = whereWithId(id, selection);
                    c = db.query(table, projection, where, selectionArgs, null, null,
                            sortOrder, limitParam);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (RuntimeException re) {
            re.printStackTrace();
        } finally {
            if (DEBUG_DB) {
                long end = System.nanoTime();
                Log.d(TAG, "Query uri: " + uri + " take nano: " + (end - startTime));
            }
        }

        return c;
    }

    @Override
    public String getType(Uri uri) {
        int match = findMatch(uri, "getType");
        String type;
        // Only the list URIs have a MIME type; single-row URIs reach the default case and throw.
        switch (match) {
            case CLOUD_CACHE:
                type = "vnd.android.cursor.dir/simeji-cache";
                break;
            case LOCALSKIN:
                type = "vnd.android.cursor.dir/simeji-localskin";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;
    }

    private Uri insertInternal(Uri uri, int match, ContentValues values) {
        Context context = getContext();
        long result = -1;
        Uri resultUri = null;
        SQLiteDatabase db = getDatabase(context);
        String table = getTableName(match);
        try {
            // Single-row URIs fall to the default case, and its IllegalArgumentException is not a
            // SQLiteException, so it reaches the caller.
            switch (match) {
                case CLOUD_CACHE:
                case LOCALSKIN:
                    // insert returns -1 on failure, and the URI then stays null.
                    result = db.insert(table, "nullcol", values);
                    // Example: row id 12 inserted through .../localskin gives .../localskin/12.
                    resultUri = result == -1 ? null : ContentUris.withAppendedId(uri, result);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (DEBUG_DB) {
                Log.d(TAG, "update uri: " + uri + " result: " + result);
            }
        }

        return resultUri;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = findMatch(uri, "insert");
        return insertInternal(uri, match, values);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int result = 0;
        int match = findMatch(uri, "delete");
        Context context = getContext();
        SQLiteDatabase db = getDatabase(context);
        String table = getTableName(match);
        // Returns the number of rows removed; unlike query, SQLite errors are rethrown to the
        // caller.
        try {
            switch (match) {
                case CLOUD_CACHE:
                case LOCALSKIN:
                    result = db.delete(table, where, whereArgs);
                    break;
                case CLOUD_CACHE_ID:
                case LOCALSKIN_ID:
                    String id = uri.getPathSegments().get(1);
                    String w = whereWithId(id, where);
                    result = db.delete(table, w, whereArgs);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
        } catch (SQLiteException e) {
            throw e;
        } finally {
            if (DEBUG_DB) {
                Log.d(TAG, "update uri: " + uri + " result: " + result);
            }
        }

        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int result = 0;
        int match = findMatch(uri, "update");
        Context context = getContext();
        SQLiteDatabase db = getDatabase(context);
        String table = getTableName(match);
        try {
            switch (match) {
                case CLOUD_CACHE:
                case LOCALSKIN:
                    result = db.update(table, values, where, whereArgs);
                    break;
                case CLOUD_CACHE_ID:
                // As in delete, a single-row URI combines its _id with the caller's where clause,
                // and whereArgs still bind only the caller's placeholders.
                case LOCALSKIN_ID:
                    String id = uri.getPathSegments().get(1);
                    String w = whereWithId(id, where);
                    result = db.update(table, values, w, whereArgs);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
        } catch (SQLiteException e) {
            throw e;
        } finally {
            if (DEBUG_DB) {
                Log.d(TAG, "update uri: " + uri + " result: " + result);
            }
        }

        return result;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        ContentProviderResult[] results;
        Context context = getContext();
        SQLiteDatabase db = getDatabase(context);
        // The inherited applyBatch calls this provider's insert, update and delete one by one, and
        // they all use this same database. Wrapping them in one transaction makes the batch apply
        // as a whole: if any operation throws, setTransactionSuccessful is skipped and
        // endTransaction rolls everything back.
        db.beginTransaction();
        try {
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return results;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int numInserted = 0;
        int match = findMatch(uri, "bulkInsert");
        Context context = getContext();
        SQLiteDatabase db = getDatabase(context);
        db.beginTransaction();
        try {
            int numValues = values.length;
            for (int i = 0; i < numValues; i++) {
                // Null entries are skipped and inserts that return null are not counted. Because
                // insertInternal catches SQLite errors, a failing row does not stop the others
                // from committing. A single-row URI throws from insertInternal and rolls the whole
                // batch back.
                if (values[i] != null && insertInternal(uri, match, values[i]) != null) {
                    numInserted++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return numInserted;
    }

}
