/*
 * Creates the STAMP_DB database with the STAMP and CUSTOM tables, whose column names match the
 * constants in StampContentProvider's column classes. onCreate runs only when the database does
 * not exist yet.
 */
package jp.obdanor.simeji.stamp.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StampDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "STAMP_DB";
    /**
     * onUpgrade does nothing, so raising this number leaves existing tables unchanged.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_STAMP_CREATE_SQL = "CREATE TABLE STAMP ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "TITLE TEXT,"
            + "SUB_TITLE TEXT,"
            + "DESC TEXT,"
            + "FORMAT TEXT,"
            + "COUNT INTEGER,"
            + "BANNER TEXT,"
            + "PACKAGE TEXT,"
            + "PREFIX TEXT" + ");";

    private static final String TABLE_CUSTOM_CREATE_SQL = "CREATE TABLE CUSTOM ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "PATH TEXT" + ");";

    public StampDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_STAMP_CREATE_SQL);
        db.execSQL(TABLE_CUSTOM_CREATE_SQL);
    }

    /**
     * Version changes are accepted without any schema or data migration.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
