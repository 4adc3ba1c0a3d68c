/*
 * Opens a SQLite database at schema version 3 and creates the CloudCache and LocalSkin tables when
 * the database is first made. Upgrading from version 2 adds a version column to LocalSkin and
 * rewrites each existing row with version 0. Any other upgrade only creates LocalSkin if it is
 * missing and leaves CloudCache as it is.
 */
package jp.obdanor.simeji.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talrabex.android.input.riyu.util.Logging;

public class SimejiDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "SimejiDatabaseHelper";
    private static final int DATABASE_VERSION = 3;
    private Context mContext;


    public SimejiDatabaseHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logging.D(TAG, "Creating simeji database");

        createCloudInputCacheTable(db);
        createLocalSkinTableIfNotExist(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 2 lacks the skin version column: add it and rewrite every skin with version 0
        if (oldVersion == 2 && oldVersion < 3) {
            String alterSql = "ALTER TABLE LocalSkin  ADD version integer ";

            db.execSQL(alterSql);
            // Reads columns 1 to 7 of each row by position, so their order in CONTENT_PROJECTION
            // must match these getters; the final 0 is the value written for the new column.
            Cursor cursor = db.query("LocalSkin", LocalSkinContent.CONTENT_PROJECTION, null, null, null, null, null);
            while (cursor.moveToNext()) {
                LocalSkinContent localSkinContent = new LocalSkinContent(cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getInt(4), cursor.getLong(5), cursor.getString(6), cursor.getString(7), 0);
                // Rows are matched by skinid, so if several rows share one skinid, each update
                // writes to all of them and the last row read sets the final values.
                db.update("LocalSkin", localSkinContent.toContentValues(),
                        "skinid=?", new String[] {localSkinContent.skinId});
            }
            cursor.close();
        }else {
            // Reached for every upgrade except the one from version 2; the statement does nothing
            // when LocalSkin already exists.
            createLocalSkinTableIfNotExist(db);
        }
    }

    static void createCloudInputCacheTable(SQLiteDatabase db) {
        String s = " (_id integer primary key autoincrement, token text, words text, hitCount integer, timestamp integer);";
        db.execSQL("create table CloudCache" + s);
    }

    static void createLocalSkinTableIfNotExist(SQLiteDatabase db) {
        String s = " (_id integer primary key autoincrement, skinid text, name text, type text, pament integer, time long, notedata text, googleid text, version integer ); ";
        db.execSQL("create table IF NOT EXISTS LocalSkin" + s);
    }

}
