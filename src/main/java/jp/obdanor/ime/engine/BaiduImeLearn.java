package jp.obdanor.ime.engine;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

/**
 * Reads the words of an old SQLite learning dictionary (writableJAJP.dic or writableEN.dic) so
 * that BaiduImeEngine can move them into the engine. The words are in table "dic", columns
 * "stroke" and "candidate".
 */
public class BaiduImeLearn {

    private final String mPath;

    private SQLiteDatabase mDb;

    public BaiduImeLearn(String path) {
        mPath = path;
    }

    /**
     * Opens the file (read only) while in use and closes it after.
     */
    public void setInUseState(boolean inUse) {
        if (inUse && mDb == null) {
            try {
                mDb = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.OPEN_READONLY);
            } catch (SQLiteException e) {
                mDb = null;
            }
        } else if (!inUse && mDb != null) {
            mDb.close();
            mDb = null;
        }
    }

    /**
     * @return every word, type 1 for the English file and 0 for the Japanese one, or null when
     *         the file is not open or can't be read
     */
    public LearnCandidate[] getAllWords() {
        if (mDb == null) {
            return null;
        }
        ArrayList<LearnCandidate> words = new ArrayList<LearnCandidate>();
        Cursor c = null;
        try {
            c = mDb.query("dic", new String[] {"stroke", "candidate"}, null, null, null, null, null);
            while (c.moveToNext()) {
                LearnCandidate word = new LearnCandidate();
                word.reading = c.getString(0);
                word.value = c.getString(1);
                word.type = mPath.endsWith("EN.dic") ? 1 : 0;
                words.add(word);
            }
        } catch (SQLiteException e) {
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return words.toArray(new LearnCandidate[words.size()]);
    }
}
