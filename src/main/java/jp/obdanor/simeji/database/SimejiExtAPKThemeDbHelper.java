/*
 * Keeps a small SQLite table of themes in its own database file, each row holding a theme id, a
 * name and a package name. One shared instance is made lazily by getInstance. select and delete
 * open the database through that shared instance, so getInstance must have run before either is
 * called. add, find and findId work on a database handed in by the caller. Any schema upgrade
 * drops the table and recreates it empty.
 */
package jp.obdanor.simeji.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talrabex.android.input.riyu.util.Logging;

import jp.obdanor.simeji.theme.Theme;

public class SimejiExtAPKThemeDbHelper extends SQLiteOpenHelper {
    private final static String TAG = "SimejiExtAPKThemeDbHelper";
    private static final String DATABASE_NAME = "SimejiApkTheme.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "ext_apk_theme";


    /**
     * Set by the first getInstance call and reused after that; the context passed on later calls
     * is ignored.
     */
    private static SimejiExtAPKThemeDbHelper mSingleDb = null;

    public static SimejiExtAPKThemeDbHelper getInstance(Context context) {
        if (mSingleDb == null) {
            mSingleDb = new SimejiExtAPKThemeDbHelper(context);
        }
        return mSingleDb;
    }

    public SimejiExtAPKThemeDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_TABLE = "create table " + TABLE_NAME + "(_id integer primary key autoincrement,"
                + THEME_ID + " integer, "
                + THEME_NAME + " text, "
                + THEME_EXTERN_PACKAGE + " text )";

        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logging.D(TAG, "test if go to onUpgrade");
        // Every stored theme is lost on upgrade, because the table is dropped before onCreate
        // rebuilds it.
        String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(DROP_TABLE);
        onCreate(db);
    }

    public Cursor select() {

        SQLiteDatabase db = mSingleDb.getReadableDatabase();
        String SELECT = "select * from " + TABLE_NAME;
        return db.rawQuery(SELECT, null);
    }

    public static void add(SQLiteDatabase db, Theme theme) {
        String INSERT_DATA = "insert into " + TABLE_NAME + "(" + THEME_ID + "," + THEME_NAME + "," + THEME_EXTERN_PACKAGE + ") values(?,?,?)";
        db.execSQL(INSERT_DATA, new Object[] { theme.getId(), theme.getTheme_name(), theme.getTheme_package() });
    }

    public static void delete(String theme_id) {
        SQLiteDatabase db = mSingleDb.getWritableDatabase();
        String DELETE = "delete from " + TABLE_NAME + " where " + THEME_ID + "=?";
        db.execSQL(DELETE, new Object[] { theme_id });
        // Closes the database after the delete; the shared helper opens it again on its next
        // getReadableDatabase or getWritableDatabase call.
        db.close();
    }

    public static boolean find(SQLiteDatabase db, int theme_id) {
        boolean isFind = false;
        // The int id is joined into the SQL text, and true is returned only when at least one row
        // has that theme_id.
        String SELECT = "select " + THEME_NAME + " , " + THEME_EXTERN_PACKAGE + " from " + TABLE_NAME + " where " + THEME_ID + " = " + theme_id;
        Cursor cusor = db.rawQuery(SELECT, null);
        if (cusor.moveToFirst()) {
            cusor.close();
            isFind = true;
        }
        cusor.close();
        return isFind;
    }

    /**
     * Returns an open cursor over the name and package of the matching rows, which the caller must
     * close.
     */
    public static Cursor findId(SQLiteDatabase db, int theme_id) {
        String SELECT = "select " + THEME_NAME + " , " + THEME_EXTERN_PACKAGE + " from " + TABLE_NAME + " where " + THEME_ID + " = " +theme_id;
        return db.rawQuery(SELECT, null);
    }

    /**
     * Column names used both in the CREATE TABLE text and in every query, insert and delete here.
     */
    public static final String THEME_ID = "theme_id";
    public static final String THEME_NAME = "theme_name";
    public static final String THEME_EXTERN_PACKAGE = "theme_package";
    public static final String ID = "_id";

}
