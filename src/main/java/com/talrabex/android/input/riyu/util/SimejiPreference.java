/*
 * Static helpers that read and write input-method settings through Android SharedPreferences:
 * mostly the default preference file, plus a few named multi-process files for flags that more
 * than one process shares. Most members come in pairs: a getter with a fixed default and a setter
 * that commits synchronously, so the value is on disk before the setter returns. Beyond plain
 * flags, the class keeps a persistent user id mirrored between preferences and an encoded file
 * under /Simeji on external storage. It also copies the whole shared_prefs directory to and from
 * external storage, dumps settings as text, and stores serializable objects as Base64 strings. The
 * one piece of process state, the last version code, must be set through setLastVersionCode before
 * getSymbolKeyboardType can apply its upgrade rule.
 */
package com.talrabex.android.input.riyu.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.talrabex.android.input.riyu.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import jp.obdanor.simeji.util.NetUtil;

public class SimejiPreference {

    public static final String KEY_PANEL_FIRST_IN_NOT_LOADING_AD = "key_penel_first_in_not_loading_ad" ;

    /**
     * Process-wide flag held only in memory and never persisted, so it is false again each time
     * the process starts.
     */
    public static boolean mIsFirstUser = false;

    /**
     * Sentinel -1 means "not yet set"; setLastVersionCode fills it once, and getSymbolKeyboardType
     * compares it against 361.
     */
    private static int mLastVersionCode = -1 ;

    /**
     * Name of a separate preference file, not a key; the *InMulti helpers open it with
     * MODE_MULTI_PROCESS so that values written by one process are re-read by another.
     */
    private static final String KEY_PREFER_MULTI_NAME = "simeji_multi";

    /**
     * Goes through the application context so the returned preferences object does not hold on to
     * a short-lived caller such as an activity; commit() blocks until the write reaches disk.
     */
    public static void saveBooleanInMulti( Context context, String key, boolean data ) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(KEY_PREFER_MULTI_NAME, Context.MODE_MULTI_PROCESS);
        if( pref != null ) {
            SharedPreferences.Editor editor = pref.edit() ;
            editor.putBoolean(key, data);
            editor.commit() ;
        }
    }

    /**
     * Reads from the same multi-process file that saveBooleanInMulti writes; defaultValue is
     * returned when the key is absent.
     */
    public static boolean getBooleanInMulti( Context context, String key, boolean defaultValue ) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(KEY_PREFER_MULTI_NAME, Context.MODE_MULTI_PROCESS);
        if( pref != null ) {
            return pref.getBoolean(key, defaultValue);
        }
        return defaultValue ;
    }

    /**
     * Long counterpart of saveBooleanInMulti, writing into the same multi-process file with a
     * synchronous commit.
     */
    public static void saveLongInMulti( Context context, String key, long data ) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(KEY_PREFER_MULTI_NAME, Context.MODE_MULTI_PROCESS);
        if( pref != null ) {
            SharedPreferences.Editor editor = pref.edit() ;
            editor.putLong(key, data);
            editor.commit() ;
        }
    }

    /**
     * Returns defaultValue when the key is absent from the multi-process file.
     */
    public static long getLongInMulti( Context context, String key, long defaultValue ) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(KEY_PREFER_MULTI_NAME, Context.MODE_MULTI_PROCESS);
        if( pref != null ) {
            return pref.getLong(key, defaultValue);
        }
        return defaultValue ;
    }

    /**
     * Write-once: only the first call that passes a value while the field still holds -1 takes
     * effect. For example, setLastVersionCode(361) followed by setLastVersionCode(400) leaves 361.
     * A call with -1 keeps the field unset, so a later call can still fill it.
     */
    public static void setLastVersionCode( int lastVersionCode ) {
        if( mLastVersionCode == -1 ) {
            mLastVersionCode = lastVersionCode ;
        }
    }

    /**
     * Copies every file under the app's shared_prefs directory, recursively, into external storage
     * root + "/" + saveFile; the target directory is created when missing, and any file whose path
     * contains baiduime.xml is skipped.
     */
    public static void saveAllPreferences( String saveFile ) throws IOException {
        File sdcard = Environment.getExternalStorageDirectory();
        if( sdcard != null ) {
            copyDirectiory("/data/data/com.talrabex.android.input.riyu/shared_prefs", sdcard.getAbsolutePath() + "/" + saveFile);
        }
    }

    /**
     * Builds a flat String map of the default preferences. Non-String values go through
     * String.valueOf, so Boolean true becomes "true" and Integer 3 becomes "3". Entries with an
     * empty key or an empty resulting value, such as "", are left out.
     */
    public static final HashMap<String, String> getAllPreferences( Context context ) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String, ?> map = pref.getAll();
        Iterator<String> keyIter = map.keySet().iterator();
        HashMap<String, String> result = new HashMap<String, String>();
        while (keyIter.hasNext()) {
            String key = keyIter.next();
            Object obj = map.get(key);
            // getAll can hold null values, so both key and value are checked before conversion.
            if( key != null && obj != null ) {
                String value;
                if( obj instanceof String ) {
                    value = (String)obj ;
                } else {
                    value = String.valueOf(obj);
                }
                if( key.length() > 0 && value.length() > 0 ) {
                    result.put(key, value);
                }
            }
        }
        return result;
    }

    /**
     * Writes one "key value" line per default preference, using the same conversion and
     * empty-string filter as getAllPreferences. Any key containing "_extdict_" is skipped. One
     * line for keyboard_preview_keytop_color is then appended from its own multi-process file,
     * printed as -1 when that key is absent.
     */
    private static void print( Context context, PrintWriter p ) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String, ?> map = pref.getAll();
        Iterator<String> keyIter = map.keySet().iterator();
        while (keyIter.hasNext()) {
            String key = keyIter.next();
            Object obj = map.get(key);
            if( key != null && obj != null ) {
                String value;
                if( obj instanceof String ) {
                    value = (String)obj ;
                } else {
                    value = String.valueOf(obj);
                }
                if( key.length() > 0 && value.length() > 0 ) {
                    if (!key.contains("_extdict_")){
                        p.println(key + " " + value);
                    }
                }
            }
        }
        // [share preference] process
        SharedPreferences prefProcess = context.getApplicationContext().getSharedPreferences("SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR", Context.MODE_MULTI_PROCESS);
        if (prefProcess != null) {
            String key = "keyboard_preview_keytop_color" ;
            // The value lives in a separate file opened in multi-process mode, so it is read from
            // there rather than from the default map printed above.
            int value = prefProcess.getInt(key, -1) ;
            p.println(key + " " + value);
        }
    }

    /**
     * Same conversion and filter as getAllPreferences, but joined as "key=value" lines each ending
     * in a newline; empty preferences give an empty string. Order follows the iteration order of
     * getAll's map.
     */
    public static String getSettings(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String, ?> map = pref.getAll();
        Iterator<String> keyIter = map.keySet().iterator();
        StringBuilder builder = new StringBuilder();
        while (keyIter.hasNext()) {
            String key = keyIter.next();
            Object obj = map.get(key);
            if( key != null && obj != null ) {
                String value;
                if( obj instanceof String ) {
                    value = (String)obj ;
                } else {
                    value = String.valueOf(obj);
                }
                if( key.length() > 0 && value.length() > 0 ) {
                    builder.append(key).append("=").append(value).append("\n");
                }
            }
        }
        return builder.toString();
    }

    /**
     * Defaults to true until saveFakeTranslactionBadge has written false; the key constant is
     * declared further down, which is allowed for static finals used inside method bodies.
     */
    public static boolean showFakeTranslactionBadge( Context ctx ) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(KEY_IS_FAKE_TRANSLACTION, true);
    }

    public static void saveFakeTranslactionBadge( Context ctx ) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(KEY_IS_FAKE_TRANSLACTION, false);
        edit.commit();
    }

    private static final String KEY_CANDIDATE_SIZE = "key_candidate_size";
    /**
     * Returns the caller's defaultSize until saveCandidateFontSize has stored a value.
     */
    public static int getCandidateFontSize( Context ctx, int defaultSize ) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(KEY_CANDIDATE_SIZE, defaultSize);
    }

    public static void saveCandidateFontSize( Context ctx, int size ) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(KEY_CANDIDATE_SIZE, size);
        edit.commit();
    }

    private static final String KEY_ENABLE_SIMEJI = "key_enable_simeji";
    /**
     * saveEnableSimeji and saveUnableSimeji write true and false to the same key;
     * isAvailableSimeji reads it with default false.
     */
    public static void saveEnableSimeji( Context ctx ) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(KEY_ENABLE_SIMEJI, true);
        edit.commit();
    }

    public static void saveUnableSimeji( Context ctx ) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(KEY_ENABLE_SIMEJI, false);
        edit.commit();
    }

    public static boolean isAvailableSimeji( Context ctx ) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(KEY_ENABLE_SIMEJI, false);
    }

    private static final String KEY_RANKINF_TIPS_SHOW = "key_rankinf_tips_show";
    /**
     * One-shot check: the first call sees the default true, stores false and returns true; every
     * later call returns false until the key is removed.
     */
    public static boolean checkRankingDeleteTipsShow( Context ctx) {
        SharedPreferences defs = PreferenceManager.getDefaultSharedPreferences(ctx);
        boolean show = defs.getBoolean(KEY_RANKINF_DELETE_TIPS_SHOW, true);
        if (show) {
            defs.edit().putBoolean(KEY_RANKINF_DELETE_TIPS_SHOW, false).commit();
        }
        return show;
    }

    /**
     * Unlike the other tip flags, this one is split into a pure read (checkRankingFullTipsShow)
     * and a separate clear (finishRankingFullTipsShow), so the caller decides when the tip counts
     * as shown.
     */
    private static final String KEY_RANKINF_FULL_TIPS_SHOW = "key_rankinf_full_tips_show";

    public static void finishRankingFullTipsShow( Context context ) {
        SharedPreferences defs = PreferenceManager.getDefaultSharedPreferences(context);
        defs.edit().putBoolean(KEY_RANKINF_FULL_TIPS_SHOW, false).commit();
    }

    /**
     * Reading does not clear the flag; it stays true until finishRankingFullTipsShow runs.
     */
    public static boolean checkRankingFullTipsShow( Context context ) {
        SharedPreferences defs = PreferenceManager.getDefaultSharedPreferences(context);
        return defs.getBoolean(KEY_RANKINF_FULL_TIPS_SHOW, true);
    }

    private static final String KEY_RANKINF_ADD_TIPS_SHOW = "key_rankinf_add_tips_show";
    /**
     * Same one-shot pattern as checkRankingDeleteTipsShow: true once, then false.
     */
    public static boolean checkRankingAddTipsShow( Context ctx) {
        SharedPreferences defs = PreferenceManager.getDefaultSharedPreferences(ctx);
        boolean show = defs.getBoolean(KEY_RANKINF_ADD_TIPS_SHOW, true);
        if (show) {
            defs.edit().putBoolean(KEY_RANKINF_ADD_TIPS_SHOW, false).commit();
        }
        return show;
    }

    private static final String KEY_KAOMOJI_LIKE_SHOW = "key_kaomoji_like_show";
    /**
     * One-shot: returns true on the first call only and stores false at the same time.
     */
    public static boolean checkKaomojiLikeShow(Context ctx) {
        SharedPreferences defs = PreferenceManager.getDefaultSharedPreferences(ctx);
        boolean show = defs.getBoolean(KEY_KAOMOJI_LIKE_SHOW, true);
        if (show) {
            defs.edit().putBoolean(KEY_KAOMOJI_LIKE_SHOW, false).commit();
        }
        return show;
    }

    private static final String KEY_RANKINF_DELETE_TIPS_SHOW = "key_rankinf_delete_tips_show";
    /**
     * One-shot on KEY_RANKINF_TIPS_SHOW: the first call stores false and returns true.
     */
    public static boolean checkRankingTipsShow( Context ctx ) {
        SharedPreferences defs = PreferenceManager.getDefaultSharedPreferences(ctx);
        boolean show = defs.getBoolean(KEY_RANKINF_TIPS_SHOW, true);
        if (show) {
            defs.edit().putBoolean(KEY_RANKINF_TIPS_SHOW, false).commit();
            defs.getBoolean(KEY_RANKINF_TIPS_SHOW, true);
        }
        return show;
    }

    public static final String KEY_DISPLAY_CLOUD_ICON = "key_display_cloud_icon";
    /**
     * All three must hold: the display flag (default true), secret mode off (opt_secret_mode,
     * default false) and NetUtil.isConnected(). The && chain short-circuits, so the network check
     * runs only when both preference checks pass.
     */
    public static boolean isAvailableDisplayCloudIcon( Context ctx ) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(KEY_DISPLAY_CLOUD_ICON, true) && !getBooleanPreference(ctx, "opt_secret_mode", false) && NetUtil.isConnected();
    }

    public static void saveUnableDisplayCloudIcon( Context ctx ) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(KEY_DISPLAY_CLOUD_ICON, false);
        edit.commit();
    }

    /**
     * loadFile is appended straight after the canonical external storage path with no separator
     * added, so it must begin with one, as in "/backup". The copied files then overwrite the app's
     * shared_prefs directory, files whose path contains baiduime.xml excepted.
     */
    public static void loadAllPreferences( Context context, String loadFile ) throws IOException {
        File sdcard = Environment.getExternalStorageDirectory();
        if( sdcard != null ) {
            copyDirectiory(sdcard.getCanonicalPath() + loadFile, "/data/data/com.talrabex.android.input.riyu/shared_prefs");
            // Opens packageName + "_preferences", the file that PreferenceManager uses as its
            // default, but with MODE_MULTI_PROCESS, so the freshly copied file is read from disk
            // again.
            SharedPreferences pref = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor edit = pref.edit();
            // Writes key_vibration back with its own current value; when the key is absent the
            // default false is stored explicitly.
            edit.putBoolean("key_vibration", pref.getBoolean("key_vibration", false));
            edit.commit();
        }
    }

    /**
     * Counts every entry in the default preferences, whatever its type, with no filtering.
     */
    public static int size( Context context ) {
        Map<String, ?> map = PreferenceManager.getDefaultSharedPreferences(context).getAll();
        return map.size();
    }

    private static final String KEY_SUCCESS_POINT =  "key_success_point";

    /**
     * Once set to true nothing here resets it; isPassedSuccessPoint reads it with default false.
     */
    public static void setSuccessPoint( Context ctx ) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(KEY_SUCCESS_POINT, true);
        edit.commit();
    }

    public static boolean isPassedSuccessPoint( Context ctx ) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(KEY_SUCCESS_POINT, false);
    }

    private static final String KEY_FIN_INSTRUCTION = "key_finish_instruction";

    /**
     * Sets the instruction-finished flag to true for good; isFinishInstruction reads it with
     * default false.
     */
    public static void setFinishInstruction( Context ctx ) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(KEY_FIN_INSTRUCTION, true);
        edit.commit();
    }

    public static boolean isFinishInstruction( Context ctx ) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(KEY_FIN_INSTRUCTION, false);
    }

    public static final String KEY_FIRST_USE = "key_first_use";

    /**
     * Returns true until setFirstUse stores false.
     */
    public static boolean isFirstUse( Context ctx ) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(KEY_FIRST_USE, true);
    }

    public static void setFirstUse( Context ctx ) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(KEY_FIRST_USE, false);
        edit.commit();
    }

    /**
     * Holds the same string that setLastUseDay and getLastUseDay pass as a literal.
     */
    private static final String KEY_LASTUSEDAY = "last_useday";
    private static final String KEY_GUIDEPASS = "key_guidepass";

    /**
     * Default false; setGuidePass flips it to true.
     */
    public static boolean isGuidePass( Context ctx ) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(KEY_GUIDEPASS, false);
    }

    public static void setGuidePass( Context ctx ) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(KEY_GUIDEPASS, true);
        edit.commit();
    }

    private static final String KEY_GUIDE_AGREED = "key_guideagreed";

    /**
     * Inverted sense: the default is true and setGuideAgreed stores false.
     */
    public static boolean isGuideAgreed( Context ctx ) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(KEY_GUIDE_AGREED, true);
    }

    public static void setGuideAgreed( Context ctx ) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(KEY_GUIDE_AGREED, false);
        edit.commit();
    }

    private static final String KEY_POPUP_FIRSTTIME_SETTING = "key_popup_firsttime_setting";

    private static final String KEY_INSTALLED_TIME = "key_installed_time";

    /**
     * Write-once: when a time is already stored it is returned unchanged. Otherwise
     * BaiduSimeji.now() is saved and returned, so repeated calls keep the first recorded value.
     */
    public static String saveInstalledTime( Context ctx ) {
        String time = PreferenceManager.getDefaultSharedPreferences(ctx).getString(KEY_INSTALLED_TIME, null);
        if( time == null ) {
            time = BaiduSimeji.now();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(KEY_INSTALLED_TIME, time);
            edit.commit();
        }
        return time;
    }

    /**
     * Reads first and only calls saveInstalledTime when nothing is stored, so the very first call
     * also records the time.
     */
    public static String getInstalledTime( Context ctx ) {
        String time = PreferenceManager.getDefaultSharedPreferences(ctx).getString(KEY_INSTALLED_TIME, null);
        if( time == null ) {
            time = saveInstalledTime( ctx );
        }
        return time;
    }

    public static final String KEY_USER_ID = "key_user_id";

    /**
     * Resolves the id in three steps: the preference, then the id file on external storage, then a
     * freshly created one. Whichever step supplies it, the id ends up in the preference and, when
     * missing there, in the file. Being static synchronized, concurrent callers cannot each create
     * a different new id.
     */
    public static synchronized String getUserId( Context ctx ) {
        String userId = PreferenceManager.getDefaultSharedPreferences(ctx).getString(KEY_USER_ID, null);
        if( userId != null ) {
            // If user file is not exist, write id to sdcard.
            if( !existUserIdOnStrage() ) {
                // The preference already holds an id, but the file was lost, so it is restored
                // from the preference; a file that is present is not rewritten.
                writeUseridToStorage(userId, true);
            }
            Logging.D("SimejiPreference", "getUserId old: " + userId);
        } else {
            // try to get from storage.
            userId = readUseridFromStrage();
            // A null here covers a missing file, a path that is not a regular file, and a read
            // that threw, since readUseridFromStrage catches exceptions.
            if( userId == null ) {
                // if not exist, create new id.
                userId = createId();
                writeUseridToStorage(userId, true);
            }
            // write id to prefs.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(KEY_USER_ID, userId);
            edit.commit();

            Logging.D("SimejiPreference", "getUserId new: " + userId);
        }
        return userId;
    }

    /**
     * Plain read with no fallback: null until getUserId has stored an id.
     */
    public static String getPreferenceUserId( Context ctx ) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString(KEY_USER_ID, null);
    }

    /**
     * True when the key exists in the default preferences with any value type, including one that
     * getter defaults would otherwise hide.
     */
    public static boolean findPreference( Context ctx, String key ) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sp.contains(key);
    }

    /**
     * Upper-case hex digits in order, so a digit's index equals its numeric value; createId draws
     * from it, and the id codec maps it position by position against DUMMY.
     */
    private static final char[] DAT_ID = {
        '0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'
    };

    /**
     * Parallel to DAT_ID: index i of one corresponds to index i of the other in encodeUserId and
     * decodeUserId.
     */
    private static final char[] DUMMY = {
        'U','W','X','Y','M','Z','K','N','S','V','Q','R','O','T','G','P'
    };

    /**
     * Produces 32 random upper-case hex digits grouped 8-4-4-4-12 with dashes, a 36-character
     * string. It uses java.util.Random, not a UUID generator.
     */
    private static final String createId() {
        Random r = new Random();
        String str1 = rand(r, 8);
        String str2 = rand(r, 4);
        String str3 = rand(r, 4);
        String str4 = rand(r, 4);
        String str5 = rand(r, 12);
        return str1 + "-" + str2 + "-" + str3 + "-" + str4 + "-" + str5;
    }

    /**
     * Each character is DAT_ID[nextInt(16)], an independent pick from 0-9 and A-F; len 0 gives an
     * empty string.
     */
    private static String rand( Random rand, int len ) {
        StringBuilder sb = new StringBuilder();
        for( int i = 0; i < len; i++ ) {
            sb.append(DAT_ID[rand.nextInt(16)]);
        }
        return sb.toString();
    }

    /**
     * Write text to SDCARD.
     * Directory is `/Simeji`
     */
    private static void writeToStrage( String fname, String text, boolean force ) throws IOException {
        // The base directory comes from getExternalStorageDirectory; root.mkdir creates only the
        // last level, so the parent must already exist.
        File path = Environment.getExternalStorageDirectory();
        String dir  = path.getPath();

        File root = new File(dir + "/Simeji");
        if( ! root.isDirectory() ) root.mkdir();

        File file = new File(root.getPath() + "/" + fname);
        // Without force an existing file is left untouched; with force it is truncated and
        // rewritten. println appends a line terminator, which readFromStrage later drops.
        if( ! file.exists() || force ) {
            if( ! file.exists() ) file.createNewFile();

            PrintWriter p = new PrintWriter( new BufferedWriter( new FileWriter( file ) ) );
            p.println( text );
            p.close();
        }

    }

    /**
     * Read text form SDCARD.
     * Directory is `/Simeji`
     */
    private static String readFromStrage( String fname ) throws IOException {
        // Returns null when the path is missing or is not a regular file. Otherwise all lines are
        // joined with no separator, so a stored "abc" plus newline reads back as "abc".
        File path = Environment.getExternalStorageDirectory();
        String dir  = path.getPath();

        File root = new File(dir + "/Simeji/" + fname);
        if( ! root.exists() ) return null;
        if( ! root.isFile() ) return null;

        FileReader in = new FileReader(root);
        BufferedReader br = new BufferedReader(in);
        StringBuilder sb = new StringBuilder();
        String line = null;
        while( (line = br.readLine()) != null ) {
            sb.append(line);
        }
        // Closing the BufferedReader also closes the wrapped FileReader, so the second close has
        // no further effect.
        br.close();
        in.close();

        return sb.toString();
    }

    /**
     * Checks the same /Simeji/.simeji path that USER_ID_FILENAME names for the read and write
     * helpers.
     */
    public static final boolean existUserIdOnStrage() {
        File path = Environment.getExternalStorageDirectory();
        String dir  = path.getPath();

        File root = new File(dir + "/Simeji/.simeji");
        return root.exists() && root.isFile();
    }

    /**
     * Linear search returning the first matching position, or -1 when the character is not in the
     * table.
     */
    private static int getIndex( char t, char[] dat ) {
        for( int i = 0; i < dat.length; i++ ) {
            if( t == dat[i] ) return i;
        }
        return -1;
    }

    /**
     * Turns a dashed id into the file form: dashes removed, each hex digit replaced by the DUMMY
     * letter at the same index, the string reversed, then lower-cased. Worked example: digit 'A'
     * sits at DAT_ID index 10, becomes DUMMY[10] = 'Q', then 'q'. A character outside DAT_ID gives
     * index -1 and DUMMY[-1] throws ArrayIndexOutOfBoundsException.
     */
    private static String encodeUserId( String userId ) {
        // Remove '-'
        userId = userId.replaceAll("-", "");
        StringBuilder sb = new StringBuilder();
        for( int i = 0; i < userId.length(); i++ ) {
            char c = userId.charAt(i);
            int index = getIndex(c, DAT_ID);
            sb.append(DUMMY[index]);
        }
        userId = sb.reverse().toString();
        userId = userId.toLowerCase(Locale.getDefault());
        return userId;
    }

    /**
     * Undoes encodeUserId step by step in reverse: upper-case, reverse, map each DUMMY letter back
     * to the DAT_ID digit at the same index, then restore the dashes. For 'q': 'Q' is DUMMY index
     * 10, which maps to 'A'.
     */
    private static String decodeUserId( String userId ) {
        userId = userId.toUpperCase(Locale.getDefault());
        userId = new StringBuilder(userId).reverse().toString();
        StringBuilder sb = new StringBuilder();
        for( int i = 0; i < userId.length(); i++ ) {
            char c = userId.charAt(i);
            int index = getIndex(c, DUMMY);
            sb.append(DAT_ID[index]);
        }
        // The insertions run from the highest position down so that earlier ones do not shift
        // later positions. A 32-digit string gets dashes at 20, 16, 12 and 8, giving the
        // 8-4-4-4-12 layout createId produced.
        sb.insert(20,'-')
            .insert(16,'-')
            .insert(12,'-')
            .insert( 8,'-');
        userId = sb.toString();
        return userId;
    }

    private static final String SEPARATOR = " ";

    private static final String USER_ID_FILENAME = ".simeji";

    /**
     * Encodes before writing; an exception thrown while writing, such as unavailable storage, is
     * printed and swallowed, so the caller continues without a stored file. update is passed to
     * writeToStrage as force.
     */
    private static void writeUseridToStorage( String userId, boolean update ) {
        String secure = encodeUserId(userId);
        try {
            writeToStrage(USER_ID_FILENAME, secure, update);
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the decoded id when the file exists and null when it does not. Exceptions from
     * reading or decoding are printed and swallowed rather than passed to the caller.
     */
    private static String readUseridFromStrage() {
        String text = null;
        try {
            text = readFromStrage(USER_ID_FILENAME);
            if( text != null ) {
                text = decodeUserId(text);
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Deletes the id file only when it exists as a regular file; the result of delete is ignored.
     */
    private static void clearUserIdFile() {
        File path = Environment.getExternalStorageDirectory();
        String dir = path.getPath();

        File file = new File(dir + "/Simeji/" + USER_ID_FILENAME);
        if( file.exists() && file.isFile() ) file.delete();
    }

    private static final String KEY_LOGSESSION = "key_logssionsetting";

    /**
     * setLogSessionSetting stores the caller's boolean as given; getLogSessionSetting reads it
     * with default false.
     */
    public static void setLogSessionSetting( Context context, boolean setting ) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(KEY_LOGSESSION, setting);
        edit.commit();
    }

    public static boolean getLogSessionSetting( Context context ) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(KEY_LOGSESSION, false);
    }

    private static final String KEY_ACTIVE = "key_active";

    /**
     * Default 0, which equals ACTIVE_OFF.
     */
    public static int getActive(  Context context ) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt(KEY_ACTIVE, 0);
    }

    public static void setActive( Context context, int status ) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(KEY_ACTIVE, status);
        edit.commit();
    }

    public static final int ACTIVE_OFF = 0;
    public static final int ACTIVE_ON  = 1;

    private static final String KEY_CLOUD_POPUP_FIRSTTIME_INPUT = "key_cloud_popup_firsttime_input";
    /**
     * Default false; setShowCloudPopup stores the caller's value directly.
     */
    public static boolean isShowCloudPopup( Context ctx ) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(KEY_CLOUD_POPUP_FIRSTTIME_INPUT, false);
    }

    /**
     * Reads control_panel_kbd, which no setter in this class writes, with default true.
     */
    public static boolean isShowControllerView( Context ctx ) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("control_panel_kbd", true);
    }

    public static void setShowCloudPopup( Context ctx, boolean isShow ) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(KEY_CLOUD_POPUP_FIRSTTIME_INPUT, isShow);
        edit.commit();
    }

    public static final String KEY_VERSIONCODE     = "key_versioncode";

    public static final String KEY_VERSIONNAME     = "key_versionname";

    private static final String KEY_SYMBOL_MERGED = "key_symbol_has_merged";

    private static final String KEY_FIRST_CLOUD =  "key_first_cloud";

    private static final String KEY_USER_RATING =  "key_user_rating";

    /**
     * "0.0.0" until setVersionName stores the string returned by BaiduSimeji.version.
     */
    public static String getVersionName( Context ctx ) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString(KEY_VERSIONNAME, "0.0.0");
    }

    public static void setVersionName( Context ctx ) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(KEY_VERSIONNAME, BaiduSimeji.version(ctx, ""));
        edit.commit();
    }

    /**
     * -1 until setVersionCode stores BaiduSimeji.versionCode for this context.
     */
    public static int getVersionCode( Context ctx ) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(KEY_VERSIONCODE, -1);
    }

    public static void setVersionCode( Context ctx ) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(KEY_VERSIONCODE, BaiduSimeji.versionCode(ctx));
        edit.commit();
    }

    private static final String KEY_VERSIONCODE_APP     = "key_versioncode_app";

    /**
     * Separate from KEY_VERSIONCODE: the caller supplies the value here, and -1 means none has
     * been stored.
     */
    public static int getVersionCodeForApp( Context ctx ) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(KEY_VERSIONCODE_APP, -1);
    }

    public static void setVersionCodeForApp( Context ctx, int versionCode ) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(KEY_VERSIONCODE_APP, versionCode);
        edit.commit();
    }

    /**
     * Stores only the day of the year, in 1..366, from getToDay.
     */
    public static void setLastUseDay( Context context ) {
        final int day = getToDay();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt("last_useday", day);
        edit.commit();
    }

    /**
     * The default 999 lies outside the 1..366 range of DAY_OF_YEAR, so before the first
     * setLastUseDay it never equals getToDay.
     */
    public static int getLastUseDay( Context context ) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_useday", 999);
    }

    /**
     * Day of year in the default time zone: 1 on January 1 and 365 or 366 on December 31. The year
     * is not included, so the same date in two different years gives the same number.
     */
    public static int getToDay() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.DAY_OF_YEAR);
    }

    public static int getSettingSocialIme( Context context ) {
        // Maps the boolean opt_social_ime to 1 for true and 0 for false or absent.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("opt_social_ime", false) ? 1 : 0;
    }

    /**
     * Uniform value from 0 to 9 inclusive, from a new Random on every call.
     */
    public static int getRandomInt() {
        Random random = new Random();
        return random.nextInt(10);
    }

    /**
     * The single-argument save overloads all write to the default preferences and commit
     * synchronously; the value's type picks which put method is used.
     */
    public static void save( Context context, String key, String value ) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor;
        editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void save( Context context, String key, int value ) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor;
        editor = pref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void save( Context context, String key, boolean value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor;
        editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void save( Context context, String key, float value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor;
        editor = pref.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     * With multiProcess the default file name, packageName + "_preferences", is opened in
     * MODE_MULTI_PROCESS, so it is re-read from disk; without it the cached default instance from
     * PreferenceManager is used. Both paths write the same file.
     */
    public static void save( Context context, String key, boolean value, boolean multiProcess ) {
        SharedPreferences setting;
        if( multiProcess ) {
            setting = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
        } else {
            setting = PreferenceManager.getDefaultSharedPreferences(context);
        }
        if( setting != null ) {
            SharedPreferences.Editor edit = setting.edit();
            edit.putBoolean(key, value);
            edit.commit();
        }
    }

    /**
     * Int variant of the multi-process save; the file chosen follows the same multiProcess rule.
     */
    public static void save( Context context, String key, int value, boolean multiProcess ) {
        SharedPreferences setting;
        if( multiProcess ) {
            setting = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
        } else {
            setting = PreferenceManager.getDefaultSharedPreferences(context);
        }
        if( setting != null ) {
            SharedPreferences.Editor edit = setting.edit();
            edit.putInt(key, value);
            edit.commit();
        }
    }

    /**
     * String variant of the multi-process save with the same multiProcess rule.
     */
    public static void save( Context context, String key, String value, boolean multiProcess ) {
        SharedPreferences setting;
        if( multiProcess ) {
            setting = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
        } else {
            setting = PreferenceManager.getDefaultSharedPreferences(context);
        }
        if( setting != null ) {
            SharedPreferences.Editor edit = setting.edit();
            edit.putString(key, value);
            edit.commit();
        }
    }

    /**
     * Reads the file chosen by the same multiProcess rule as the save overloads. Unlike
     * getBooleanPreference, a stored value of another type is not caught here.
     */
    public static boolean load( Context context, String key, boolean defValue, boolean multiProcess ) {
        SharedPreferences setting;
        if( multiProcess ) {
            setting = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
        } else {
            setting = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return setting.getBoolean(key, defValue);
    }

    /**
     * String read with the multiProcess file choice; defValue is returned when the key is absent.
     */
    public static String load( Context context, String key, String defValue, boolean multiProcess ) {
        SharedPreferences setting;
        if( multiProcess ) {
            setting = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
        } else {
            setting = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return setting.getString(key, defValue);
    }

    /**
     * Int read with the multiProcess file choice; defValue is returned when the key is absent.
     */
    public static int load( Context context, String key, int defValue, boolean multiProcess ) {
        SharedPreferences setting;
        if( multiProcess ) {
            setting = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
        } else {
            setting = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return setting.getInt(key, defValue);
    }

    /**
     * Returns an empty string, not null, when the key is absent; getObject relies on this.
     */
    public static String getPreference( Context context, String key ) {
        SharedPreferences setting;
        setting = PreferenceManager.getDefaultSharedPreferences(context);
        return setting.getString(key, "");
    }

    public static String getPreference(Context ctx, String key, String defaultValue){
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(ctx);
        return setting.getString(key, defaultValue);
    }

    /**
     * SharedPreferences.getInt throws ClassCastException when the stored value has another type,
     * for example a String "480"; the empty catch turns that case into defaultValue.
     */
    public static int getIntPreference(Context ctx, String key, int defaultValue){
        try {
            SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(ctx);
            return setting.getInt(key, defaultValue);
        } catch( Exception e ) {
        }
        return defaultValue;
    }

    /**
     * Reads from the separate share_process_theme file in multi-process mode, not from the default
     * preferences.
     */
    public static int getIntAboutThemePreference(Context ctx, String key, int defaultValue){
        SharedPreferences sp = ctx.getApplicationContext().getSharedPreferences("share_process_theme", Context.MODE_MULTI_PROCESS);
        return sp.getInt(key, defaultValue);
    }

    /**
     * Despite its name, defaultValue is the value that gets stored.
     */
    public static void saveIntAboutThemePreference(Context ctx, String key, int defaultValue){
        SharedPreferences sp = ctx.getApplicationContext().getSharedPreferences("share_process_theme", Context.MODE_MULTI_PROCESS);
        sp.edit().putInt(key, defaultValue).commit();
    }
    /**
     * A stored value of another type raises ClassCastException, which is caught here, so
     * defaultValue is returned.
     */
    public static boolean getBooleanPreference(Context ctx, String key, boolean defaultValue){
        try {
            SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(ctx);
            return setting.getBoolean(key, defaultValue);
        } catch( Exception e ) {
        }
        return defaultValue;
    }

    /**
     * Same type-mismatch fallback as getIntPreference, for long values.
     */
    public static long getLongPreference(Context ctx, String key, long defaultValue){
        try {
            SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(ctx);
            return setting.getLong(key, defaultValue);
        } catch( Exception e ) {
        }
        return defaultValue;
    }

    public static void setLongPreference(Context ctx, String key, long value){
        SharedPreferences setting;
        setting = PreferenceManager.getDefaultSharedPreferences(ctx);
        if( setting != null ) {
            SharedPreferences.Editor edit = setting.edit();
            edit.putLong(key, value);
            edit.commit();
        }
    }
    /**
     * No try/catch here: a stored value of another type throws ClassCastException to the caller.
     */
    public static float getFloatPreference( Context context, String key, float defValue ) {
        SharedPreferences setting;
        setting = PreferenceManager.getDefaultSharedPreferences(context);
        return setting.getFloat(key, defValue);
    }

    /**
     * Deletes the key from the default preferences; later reads fall back to their defaults.
     */
    public static void remove(Context ctx, String key){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor;
        editor = pref.edit();
        editor.remove(key);
        editor.commit();
    }

    private static final String KEY_IS_HIGH_LEVEL_DICT_NEW = "key_is_high_level_dict_new";

    /**
     * Stays true until dismissHighLevelDictNew stores false.
     */
    public static boolean isShowHighLevelDictNew(Context ctx){
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(KEY_IS_HIGH_LEVEL_DICT_NEW, true);
    }

    public static void dismissHighLevelDictNew(Context ctx){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        sp.edit().putBoolean(KEY_IS_HIGH_LEVEL_DICT_NEW, false).commit();
    }

    private static final String KEY_IS_CLOUD_INPUT_NEW = "key_is_cloud_input_new";

    /**
     * Stays true until dismissCloudInputNew stores false.
     */
    public static boolean isShowCloudInputNew(Context ctx){
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(KEY_IS_CLOUD_INPUT_NEW, true);
    }

    public static void dismissCloudInputNew(Context ctx){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        sp.edit().putBoolean(KEY_IS_CLOUD_INPUT_NEW, false).commit();
    }

    /**
     * Default true until setFirstCloud stores another value.
     */
    public static boolean getFirstCloud(Context ctx){
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(KEY_FIRST_CLOUD, true);
    }

    public static void setFirstCloud(Context ctx, boolean flag){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_FIRST_CLOUD, flag);
        editor.commit();
    }

    /**
     * Default false until setUserRating stores another value.
     */
    public static boolean getUserRating(Context ctx){
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(KEY_USER_RATING, false);
    }

    public static void setUserRating(Context ctx, boolean flag){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_USER_RATING, flag);
        editor.commit();
    }
    
    public static final String KEY_EX_ENGLISH_KEYBOARD = "key_ex_english_keyboard";

    public static boolean getExEnglishKeyboard(Context ctx){
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(KEY_EX_ENGLISH_KEYBOARD, false);
    }

    public static void setExEnglishKeyboard(Context ctx, boolean flag){
    	PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(KEY_EX_ENGLISH_KEYBOARD, flag).commit();
    }

    /**
     * null when nothing is stored or after clearOperationContent has removed the key.
     */
    public static String getOperationContent(Context ctx){
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString(KEY_OPERATION_CONTENT, null);
    }

    public static void clearOperationContent(Context ctx){
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove(KEY_OPERATION_CONTENT).commit();
    }

    public static void setOperationContent(Context ctx, String content){
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(KEY_OPERATION_CONTENT, content).commit();
    }
    
    public static final String KEY_EX_ENGLISH_KEYBOARD_INSTALL = "key_ex_english_keyboard_install";

    /**
     * Lazily cached: on the first call, while the key is absent, the list of installed packages is
     * scanned for KEY_EXT_ENGLISH_PACKAGE_NAME and the result is stored. Later calls return the
     * stored value without scanning, so a later install or removal is seen only after
     * setExEnglishKeyboardInstall writes again.
     */
    public static boolean getExEnglishKeyboardInstall(Context ctx){
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
    	if(!sp.contains(KEY_EX_ENGLISH_KEYBOARD_INSTALL)) {
    		PackageManager pManager = ctx.getPackageManager();
    		// Flag 0 asks for basic package info only; just packageName is compared.
    		List<PackageInfo> paklist = pManager.getInstalledPackages(0);
    		for (int i = 0; i < paklist.size(); i++) {
    			PackageInfo pakInfo = paklist.get(i);
    			if (KEY_EXT_ENGLISH_PACKAGE_NAME.equals(pakInfo.packageName)) {
    				setExEnglishKeyboardInstall(ctx, true);
    				return true;
    			}
		    }
    		setExEnglishKeyboardInstall(ctx, false);
    		return false;
    	} else {
    		return sp.getBoolean(KEY_EX_ENGLISH_KEYBOARD_INSTALL, false);
    	}
    }

    public static void setExEnglishKeyboardInstall(Context ctx, boolean flag){
    	PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(KEY_EX_ENGLISH_KEYBOARD_INSTALL, flag).commit();
    }

    public static final String KEY_APP_RECOMMENDATION_FEATURE = "key_app_recommendation_feature";

    /**
     * Default false; setAppRecommendationFeature stores the caller's value.
     */
    public static boolean getAppRecommendationFeature(Context ctx){
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(KEY_APP_RECOMMENDATION_FEATURE, false);
    }

    public static void setAppRecommendationFeature(Context ctx, boolean flag){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_APP_RECOMMENDATION_FEATURE, flag);
        editor.commit();
    }

    public static final String KEY_APP_RECOMMENDATION = "key_app_recommendation";

    /**
     * Default false; setAppRecommendation stores the caller's value.
     */
    public static boolean getAppRecommendation(Context ctx){
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(KEY_APP_RECOMMENDATION, false);
    }

    public static void setAppRecommendation(Context ctx, boolean flag){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_APP_RECOMMENDATION, flag);
        editor.commit();
    }

    /**
     * Uses KEY_SYMBOL_UPDATE, which is declared in the constants block near the end of the class.
     */
    public static boolean getSymbolTabUpdate(Context ctx){
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(KEY_SYMBOL_UPDATE, false);
    }

    public static void setSymbolTabUpdate(Context ctx, boolean flag){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_SYMBOL_UPDATE, flag);
        editor.commit();
    }

    /**
     * Default false until setSymbolHistoryMerged stores another value.
     */
    public static boolean hasSymbolHistoryMerged(Context ctx){
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(KEY_SYMBOL_MERGED, false);
    }

    public static void setSymbolHistoryMerged(Context ctx, boolean flag){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_SYMBOL_MERGED, flag);
        editor.commit();
    }

    /**
     * Returns 0 when the numeric keyboard style equals the flick default id and 1 otherwise. A
     * stored keyboard_num_style wins. When it is absent and the last version code was 361, the
     * style follows keyboard_ja_style instead. In any other case the default is kept, giving 0.
     */
    public static int getSymbolKeyboardType(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String numKeyboardSty = context.getString(R.string.keyboard_simeji_num_flick_default_id);
        String defaultId = numKeyboardSty;
        if(sharedPref.contains("keyboard_num_style")) {
            numKeyboardSty = sharedPref.getString("keyboard_num_style", defaultId);
        } else if(mLastVersionCode == 361){
            String rawId = "keyboard_simeji_flick" ;
            String qwertyId = getPreference(context, "keyboard_ja_style", rawId);
            // An absent keyboard_ja_style also falls back to rawId, so it counts as flick and
            // yields 0. Any other style picks the qwerty default id, which yields 1 unless that
            // resource equals the flick default id.
            if(rawId.equals(qwertyId)){
                numKeyboardSty = context.getString(R.string.keyboard_simeji_num_flick_default_id);
            }else{
                numKeyboardSty = context.getString(R.string.keyboard_simeji_num_qwerty_default_id);
            }
        }
        return numKeyboardSty.equals(defaultId) ? 0 : 1;
    }

    private static final String KEY_ISSERVERKEYBOARDSET =  "key_isserverkeyboardset";

    /**
     * Returns the index of the stored Japanese style id within the keyboard_ja_style_id array, or
     * 0 when it matches no entry. Landscape reads its own key, with its own default resource.
     */
    public static int getJaKeyboardType(Context context, boolean isLand) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String resId = context.getString(R.string.keyboard_simeji_ja_default_id);
        String resIdString = sharedPref.getString("keyboard_ja_style", resId);
        if (isLand) {
            resId = context.getString(R.string.keyboard_simeji_ja_default_id_land);
            resIdString = sharedPref.getString("keyboard_ja_style_land", resId);
        }
        String[] mKeyboardStyleIds = context.getResources().getStringArray(R.array.keyboard_ja_style_id);
        for (int i = 0; i < mKeyboardStyleIds.length; ++i) {
            if (resIdString.equals(mKeyboardStyleIds[i])) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same index lookup over keyboard_en_style_id. Note that the landscape key falls back to the
     * portrait default id, keyboard_simeji_en_default_id. A stored id missing from the array gives
     * 0.
     */
    public static int getEnKeyboardType(Context context, boolean isLand) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String resId = context.getString(R.string.keyboard_simeji_en_default_id);
        String resIdString = sharedPref.getString("keyboard_en_style", resId);
        if (isLand) {
            resIdString = sharedPref.getString("keyboard_en_style_land", resId);
        }
        String[] mKeyboardStyleIds = context.getResources().getStringArray(R.array.keyboard_en_style_id);
        for (int i = 0; i < mKeyboardStyleIds.length; ++i) {
            if (resIdString.equals(mKeyboardStyleIds[i])) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Reads the landscape layout for English or Japanese; 2 is returned when nothing is stored.
     */
    public static int getLandKeyboardLayout(Context context, boolean isEN) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        int resId;
        if (isEN) {
            resId = sharedPref.getInt("keyboard_en_style_land_layout", 2);
        } else {
            resId = sharedPref.getInt("keyboard_ja_style_land_layout", 2);
        }
        return resId;
    }

    public static final String KEY_ISKEYBORD_REFRESH = "key_iskeyboard_refresh";

    /**
     * Default false; setIsKeyboardRefresh stores the caller's value.
     */
    public static boolean isKeyboardRefresh( Context context ) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_ISKEYBORD_REFRESH, false);
    }

    public static final String KEY_FLICK_TOGGLE_STATUS = "KEY_FLICK_TOGGLE_STATUS";
    /**
     * Default 0 until setShowFlickToggleStatus stores a value.
     */
    public static int getShowFlickToggleStatus( Context context ) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_FLICK_TOGGLE_STATUS, 0);
    }

    public static void setShowFlickToggleStatus( Context context , int i ) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_FLICK_TOGGLE_STATUS , i).commit();
    }

    public static void setIsKeyboardRefresh( Context context, boolean isRefresh ) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(KEY_ISKEYBORD_REFRESH, isRefresh);
        edit.commit();
    }

    private static final String KEY_ISSKIN_REFRESH = "key_isskin_refresh";

    /**
     * Uses its own preference file, named after the key. MODE_MULTI_PROCESS is requested only when
     * SDK_INT is above 11, so API 11 and below get MODE_PRIVATE.
     */
    public static boolean isSkinRefresh( Context ctx ) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ISSKIN_REFRESH, Build.VERSION.SDK_INT > 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_ISSKIN_REFRESH, false);
    }

    /**
     * Writes to the same per-key file with the same SDK_INT > 11 mode choice, so reader and writer
     * agree.
     */
    public static void setIsSkinRefresh( Context ctx, boolean isRefresh ) {
        SharedPreferences sp = ctx.getSharedPreferences(KEY_ISSKIN_REFRESH, Build.VERSION.SDK_INT > 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(KEY_ISSKIN_REFRESH, isRefresh);
        edit.commit();
    }

    public static final String KEY_SKIN_DOWNLOAD = "key_skin_download";

    /**
     * Own file named after the key, with the same SDK_INT mode choice as isSkinRefresh; default
     * false.
     */
    public static boolean isSkinDownload( Context ctx ) {
    	SharedPreferences sp = ctx.getSharedPreferences(KEY_SKIN_DOWNLOAD, Build.VERSION.SDK_INT > 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_SKIN_DOWNLOAD, false);
    }

    /**
     * Same file and mode choice as isSkinDownload, committed synchronously.
     */
    public static void setIsSkinDownload( Context ctx, boolean isDownload ) {
    	SharedPreferences sp = ctx.getSharedPreferences(KEY_SKIN_DOWNLOAD, Build.VERSION.SDK_INT > 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(KEY_SKIN_DOWNLOAD, isDownload);
        edit.commit();
    }

    /**
     * Default true here, unlike the neighbouring skin flags; the file name and key are the same
     * literal string.
     */
    public static boolean isSetInstructionSkin( Context ctx ) {
        SharedPreferences sp = ctx.getSharedPreferences("key_issetinstructionskin", Build.VERSION.SDK_INT > 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        return sp.getBoolean("key_issetinstructionskin", true);
    }

    /**
     * Writes the literal key key_issetinstructionskin into the matching per-key file.
     */
    public static void setIsSetInstrucionSkin( Context ctx, boolean isSet ) {
    	SharedPreferences sp = ctx.getSharedPreferences("key_issetinstructionskin", Build.VERSION.SDK_INT > 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("key_issetinstructionskin", isSet);
        edit.commit();
    }

    private static final String KEY_INSTRUCTION_DEFAULTJA = "key_instruction_defaultjakeyboard";

    /**
     * Default 0 until setInstructionDefaultJa stores a value.
     */
    public static int getInstructionDefaultJa( Context ctx ) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(KEY_INSTRUCTION_DEFAULTJA, 0);
    }

    public static void setInstructionDefaultJa( Context ctx, int isSet ) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(KEY_INSTRUCTION_DEFAULTJA, isSet);
        edit.commit();
    }

    private static final String KEY_INSTRUCTION_DEFAULTEN = "key_instruction_defaultenkeyboard";

    /**
     * Default 2, unlike the Japanese counterpart's 0.
     */
    public static int getInstructionDefaultEn( Context ctx ) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(KEY_INSTRUCTION_DEFAULTEN, 2);
    }

    public static void setInstructionDefaultEn( Context ctx, int isSet ) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(KEY_INSTRUCTION_DEFAULTEN, isSet);
        edit.commit();
    }

    private static final String KEY_INSTRUCTION_FORBEGINNER = "key_instruction_forbeginner";

    /**
     * Default false until setInstructionIsForBeginner stores a value.
     */
    public static boolean getInstructionIsForBeginner( Context ctx ) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(KEY_INSTRUCTION_FORBEGINNER, false);
    }

    public static void setInstructionIsForBeginner( Context ctx, boolean isSet ) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(KEY_INSTRUCTION_FORBEGINNER, isSet);
        edit.commit();
    }

    private static final String KEY_ISKEYBOARD_SHOWED = "key_iskeyboard_showed";

    /**
     * Default false until setIsKeyboardShowed stores a value.
     */
    public static boolean getIsKeyboardShowed( Context ctx ) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(KEY_ISKEYBOARD_SHOWED, false);
    }

    public static void setIsKeyboardShowed( Context ctx, boolean isSet ) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(KEY_ISKEYBOARD_SHOWED, isSet);
        edit.commit();
    }
    /**
     * Default false until setIsServerKeyboardSet stores a value.
     */
    public static boolean getIsServerKeyboardSet( Context ctx ) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(KEY_ISSERVERKEYBOARDSET, false);
    }

    public static void setIsServerKeyboardSet( Context ctx, boolean isSet ) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(KEY_ISSERVERKEYBOARDSET, isSet);
        edit.commit();
    }
    
    public static final String KEY_ISPASSMINA = "key_ispassmina";

    /**
     * Goes through getBooleanPreference, so a non-boolean stored value also yields false.
     */
    public static boolean getIsPassMina( Context ctx ) {
        return getBooleanPreference(ctx, KEY_ISPASSMINA, false);
    }

    public static void setIsPassMina( Context ctx, boolean value ) {
    	save(ctx, KEY_ISPASSMINA, value);
    }

    /**
     * The key is opt_cloud_engine, read with default true, so the cloud engine counts as on until
     * it is explicitly stored as false.
     */
    public static final String KEY_CLOUD = "opt_cloud_engine";

    public static boolean getIsCloud( Context ctx ) {
        return getBooleanPreference(ctx, KEY_CLOUD, true);
    }

    public static void setIsCloud( Context ctx, boolean value ) {
    	save(ctx, KEY_CLOUD, value);
    }
    
    private static final String KEY_ISRECEIVESERVER = "key_isreceiveserver";

    /**
     * Default false, with the same type-mismatch fallback as getBooleanPreference.
     */
    public static boolean getIsReceiveServer( Context ctx ) {
        return getBooleanPreference(ctx, KEY_ISRECEIVESERVER, false);
    }

    public static void setIsReceiveServer( Context ctx, boolean value ) {
    	save(ctx, KEY_ISRECEIVESERVER, value);
    }
    
    public static final String KEY_FLICKTOGGLEDURATION = "key_flicktoggleduration";

    /**
     * 480 when unset or when the stored value is not an int, through getIntPreference.
     */
    public static int getFlickToggleDuration( Context ctx ) {
        return getIntPreference(ctx, KEY_FLICKTOGGLEDURATION, 480);
    }
    
    public static void setFlickToggleDuration( Context ctx, int value ) {
    	save(ctx, KEY_FLICKTOGGLEDURATION, value);
    }
    
    private static final String KEY_ISLONGFLICKTOGGLEDURATIONUSER = "key_islongflicktoggledurationuser";

    /**
     * Default false until setNewLongFlickToggleUser stores a value.
     */
    public static boolean isNewLongFlickToggleUser( Context ctx ) {
        return getBooleanPreference(ctx, KEY_ISLONGFLICKTOGGLEDURATIONUSER, false);
    }

    public static void setNewLongFlickToggleUser( Context ctx, boolean value ) {
    	save(ctx, KEY_ISLONGFLICKTOGGLEDURATIONUSER, value);
    }
    
    private static final String KEY_CAN_PUSH_USER_GUIDE = "key_need_push_user_guide";

    /**
     * Default true until setCanPushUserGuide stores false.
     */
    public static boolean canPushUserGuide( Context ctx ) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(KEY_CAN_PUSH_USER_GUIDE, true);
    }

    public static void setCanPushUserGuide( Context ctx, boolean value ) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(KEY_CAN_PUSH_USER_GUIDE, value);
        edit.commit();
    }

    public static final String KEY_BANNER_ADS_TYPE = "key_banner_ads_type";
    
	/**
	 * Writes only; no getter for this key exists in this class.
	 */
	public static void setBannerAdsType( Context context , int type ){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor;
		editor = pref.edit();
		editor.putInt( KEY_BANNER_ADS_TYPE , type );
		editor.commit();
	}
	
	/**
	 * SharedPreferences keeps its listeners in a weak map, so the caller must hold a strong
	 * reference to the listener, or it can be collected and stop receiving change events.
	 */
	public static void registerOnSharedPreferenceChangeListener( Context context , SharedPreferences.OnSharedPreferenceChangeListener listener ){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.registerOnSharedPreferenceChangeListener(listener);
	}
	
	/**
	 * Must receive the same listener instance that was registered; other instances are ignored.
	 */
	public static void unregisterOnSharedPreferenceChangeListener( Context context , SharedPreferences.OnSharedPreferenceChangeListener listener ){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.unregisterOnSharedPreferenceChangeListener(listener);
	}
	
    /**
     * Serializes obj with Java serialization and stores the bytes as Base64 text under key. Base64
     * flag 0 is DEFAULT, which inserts line breaks. Any IOException, including
     * NotSerializableException for an object that cannot be serialized, is swallowed, so nothing
     * is stored.
     */
    public static void setObject( Context ctx, String key, Object obj ) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream( baos );
            oos.writeObject( obj );
            String strBase64 = new String( Base64.encode( baos.toByteArray(), 0 ) );
            save(ctx, key, strBase64);
        } catch( IOException e ) {
        }
    }

    /**
     * Reverses setObject. An absent key gives "" from getPreference, which decodes to zero bytes;
     * the ObjectInputStream constructor then fails, the error is caught, and null is returned.
     * Base64.decode runs before the try, so a stored string that is not valid Base64 throws
     * IllegalArgumentException to the caller.
     */
    public static Object getObject( Context ctx, String key ) {
        String strBase64 = getPreference( ctx, key );
        ByteArrayInputStream bais = new ByteArrayInputStream( Base64.decode( strBase64, 0 ) );
        Object o = null;
        try {
            ObjectInputStream ois = new ObjectInputStream( bais );
            o = ois.readObject();
        } catch( Exception e ) {
        }
        return o;
    }

    /**
     * Byte-for-byte copy in 4096-byte chunks. The target is created when missing, and
     * FileOutputStream truncates an existing one, so the copy replaces rather than appends.
     */
    private static void copyFile( String sourceFile, String targetFile ) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            File sf = new File(sourceFile);
            File tf = new File(targetFile);
            if( tf != null && !tf.exists() ) {
                tf.createNewFile();
            }
            is = new FileInputStream(sf);
            os = new FileOutputStream(tf);
            int DEFAULT_BUFFER_SIZE = 4096;
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            int n;
            while( -1 != (n = is.read(buffer)) ) {
                os.write(buffer, 0, n);
            }
        } finally {
            if( is != null ) {
                try {
                    is.close();
                } catch( IOException e ) {
                    e.printStackTrace();
                }
                if( os != null ) {
                    try {
                        os.close();
                    } catch( IOException e ) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Recursive copy of regular files and subdirectories. The source must exist and be a
     * directory: otherwise listFiles returns null and reading its length throws
     * NullPointerException. Missing target directories are created with mkdirs.
     */
    private static void copyDirectiory( String sourceDir, String targetDir ) throws IOException {
        File sp = new File(sourceDir);
        File[] file = sp.listFiles();
        File tp = new File(targetDir);
        if( tp != null && !tp.exists() ) {
            tp.mkdirs();
        }
        for( int i = 0; i < file.length; i++ ) {
            if( file[i].isFile() ) {
                File sourceFile = file[i];
                // baiduime.xml is not copied
                if( file[i].getAbsolutePath().contains("baiduime.xml") ) {
                    continue;
                }
                // Files keep their names and land directly under the matching target directory; an
                // existing file with the same name is overwritten by copyFile.
                File targetFile = new File(tp.getAbsolutePath() + File.separator + file[i].getName());
                copyFile(sourceFile.getAbsolutePath(), targetFile.getAbsolutePath());
            }
            // Subdirectories recurse with both paths extended by the same child name, so the
            // tree's structure is mirrored.
            if( file[i].isDirectory() ) {
                String dir1 = sourceDir + "/" + file[i].getName();
                String dir2 = targetDir + "/" + file[i].getName();
                copyDirectiory(dir1, dir2);
            }
        }
    }

    /** keyboard setting chunk */

    public static final String KEYBOARD_QWERTY_FLICK_STATUS = "keyboard_qwerty_flick_status";

    /**
     * The same package string appears in the fixed /data/data/.../shared_prefs path that
     * saveAllPreferences and loadAllPreferences copy.
     */
    public static final String KEY_DEFAULT_PACKAGE_NAME = "com.talrabex.android.input.riyu";
    
    /** ++++++ Plugin Package Name ++++++ */
    public static final String KEY_LANGUAGE_PACKAGE_NAME = "key_language_package_name";
    /**
     * getExEnglishKeyboardInstall compares installed package names against this value to decide
     * whether the extension keyboard is present.
     */
    public static final String KEY_EXT_ENGLISH_PACKAGE_NAME = "jp.simeji.extkeyboard.english";
    /** ------ Plugin Package Name ------ */

    public static final String PLUGIN_PACKAGE_NAME               = "jp.simeji.extkeyboard";
    /**
     * Package names, not preference keys; they are compared against package names rather than used
     * as keys into the preference files.
     */
    public static final String PLUGIN_CONTACT_PICKER_PACKAGE_NAME       = "jp.simeji.mushroom.contactpicker";
    public static final String PLUGIN_RECORD_INPUT_PACKAGE_NAME = "jp.simeji.mushroom.recordinput";

    // --------------------- User Setting Changed event ---------------------

    public static final String KEY_SETTING_JPCHANGE = "key_setting_jpchange";
    /**
     * Preference key names for setting changes of the Japanese, English and numeric keyboards.
     */
    public static final String KEY_SETTING_ENCHANGE = "key_setting_enchange";
    public static final String KEY_SETTING_NUMCHANGE = "key_setting_numchange";

    /**
     * Popup counterparts of the setting-change keys above, one per keyboard kind.
     */
    public static final String KEY_POPUP_JPCHANGE = "key_popup_jpchange";
    public static final String KEY_POPUP_ENCHANGE = "key_popup_enchange";
    public static final String KEY_POPUP_NUMCHANGE = "key_popup_numchange";

    /**
     * Install counterparts of the setting-change keys, one per keyboard kind.
     */
    public static final String KEY_INSTALL_JPCHANGE = "key_install_jpchange";
    public static final String KEY_INSTALL_ENCHANGE = "key_install_enchagne";
    public static final String KEY_INSTALL_NUMCHANGE = "key_install_numchange";
    
    /**
     * Read and written by getSymbolTabUpdate and setSymbolTabUpdate in the default preferences,
     * with default false.
     */
    public static final String KEY_SYMBOL_UPDATE = "key_symbol_update";

    /**
     * Key names for hot-word update and click state; no method of this class reads or writes them.
     */
    public static final String KEY_HOT_WORD_UPDATE_FLAG = "key_hot_word_update_flag";

    public static final String KEY_HOT_WORD_UPDATE_ALARM = "key_hot_word_update_alarm";
    
    public static final String KEY_HOT_WORD_CLICK_FLAG = "key_hot_word_click_flag";
    
    public static final String KEY_HOT_WORD_UPDATE_NEXT_TIME_FLAG = "key_hot_word_update_next_time_flag";
    
    /**
     * Flag key for the kaomoji "new" marker on the symbol keyboard.
     */
    public static final String KEY_SYMOBL_KAOMOJI_NEW_FLAG = "key_symbol_kaomoji_new_flag";

    /** Textstamp (Enable to create text-stamp). */
    public static final String KEY_TEXTSTAMP_FEATURE = "key_textstamp_feature";
    /** Textstamp (Flag) */
    public static final String KEY_TEXTSTAMP = "key_textstamp";
    /** Textstamp (Has used once at least) */
    public static final String KEY_TEXTSTAMP_USE_FLAG = "key_textstamp_use_flag";
    
    /**
     * Ranking keys; the key name's value reads key_ranking_di_tips_show_again as written.
     */
    public static final String KEY_RAKING_DIC_TIPS_SHOW_AGAIN = "key_ranking_di_tips_show_again";
    
    public static final String KEY_RANKINF_FIRST_IN_FLAG = "key_ranking_first_in_flag";
    
    /** Banner ads switch */
    public static final String KEY_BANNER_ADS_FEATURE = "banner_ads_feature";
    /**
     * Key for the search-ads switch, next to the banner ads feature key.
     */
    public static final String KEY_SEARCHADS_SWITCH = "key_searchads_sw";
    /** Alert time to show the dialog again */
    public static final String KEY_TIME_TO_SHOW_DIALOG_AGIAN = "key_time_to_show_dialog_again";
    
    private static final String KEY_ISCONTROLPANEL_REFRESH = "key_iscontrolpanel_refresh";
    
    /**
     * Skin keys: shared skin count, skin id for older users, highest self-made skin id and
     * purchased skin id.
     */
    public static final String KEY_SD_SHARE_SKIN_NUM = "key_sd_share_skin_num" ;
    public static final String KEY_SKIN_ID_FOR_OLDER_USERS = "key_skin_id_for_older_users" ;
    public static final String KEY_SELF_SKIN_MAX_ID = "key_self_skin_max_id" ;
    public static final String KEY_FEE_SKIN_PURCHASED_ID = "key_fee_skin_purchased_id" ;

    /**
     * To store sdcard skin total size.
     */
    public static final String KEY_SD_SKINFILE_TOTAL_SIZE = "key_sd_skinfile_total_size";
    
    /**
     * Key for the crash-report send state.
     */
    public static final String KEY_BECRASH_SEND = "key_becrash_send";
    
    /** Real-time dialog (never show again) */
    public static final String KEY_REAL_TIME_ABOUT_SHOW_AGAIN = "key_real_time_about_show_again";
    
	public static final String KEY_DOWNLOAD_STAMP_RECOMMEND = "key_download_stamp_recommend";
    
    public static final String KEY_RIGHT_KEY_PICK_STATUS = "key_right_key_pick_status";
    
    /**
     * Key for the security toast display state.
     */
    public static final String KEY_DISPLAY_SECURITY_TOAST = "key_display_security_toast";
    
    /**
     * Keys for the operation-hint popups: English first time, English, Japanese-to-English and
     * arrow.
     */
    public static final String KEY_POPUP_OPERATION_HINT_EN_FIRST = "key_popup_operation_hint_en_first";

    public static final String KEY_POPUP_OPERATION_HINT_EN= "key_popup_operation_hint_en"; 

    public static final String KEY_POPUP_OPERATION_HINT_JA2EN= "key_popup_operation_hint_ja2en"; 

    public static final String KEY_POPUP_OPERATION_HINT_ARROW ="key_popup_operation_hint_arrow";
    
    /**
     * Keys for the wiki word display, the user's agreement to show it, and its first display.
     */
    public static final String KEY_WIKI_WORD_SHOW = "key_wiki_word_show";
    
    public static final String KEY_HAS_AGREE_SHOW_WIKI = "key_has_agree_show_wiki";

    public static final String KEY_FIRST_SHOW_WIKI = "key_first_show_wiki";
    
    /**
     * Read with default true by showFakeTranslactionBadge and set to false by
     * saveFakeTranslactionBadge.
     */
    public static final String KEY_IS_FAKE_TRANSLACTION = "key_is_fake_translaction";

    /** mushroom cloud service**/
    public static final String KEY_CLOUD_SERVICE_TRANSLATION_SWITCH = "key_cloud_service_translation_switch" ;
    /**
     * Keys for the cloud service language and the surrounding translation switch, purchase and
     * dialog state.
     */
    public static final String KEY_CLOUD_SERVICE_LANGUAGE = "key_cloud_service_language" ;
    // buy
    public static final String KEY_CLOUD_SERVICE_BUY_ENTRANCE = "key_cloud_service_buy_entrance" ;
    /**
     * Key for the consumed product state of the cloud service purchase.
     */
    public static final String KEY_CLOUD_SERVICE_COMSUME_PRODUCT = "key_cloud_service_comsume_product" ;
    // dialog
    public static final String KEY_CLOUD_SERVICE_TRANSLATION_DIALOG = "key_cloud_service_translation_dialog";
    public static final String KEY_CLOUD_SERVICE_GUIDE_DIALOG = "key_cloud_service_guide_dialog";

    public static final String KEY_CLOUD_SERVICES_FIRST_IN_FLAG  =  "key_cloud_services_first_in_flag";
    
    /** Purchase Detail Entrance*/
    public static final String  KEY_CLOUD_SERVICE_PURCHASE_DETAIL = "key_cloud_service_purchase_detail";
    
    /** userAgreement dialog first time show time*/
    public static final String KEY_USER_AGREEMENT_FIRST_IN_FLAG  =  "key_user_agreements_first_in_flag";

    /**
     * Key for the version before an upgrade.
     */
    public static final String KEY_UPGRADES_PREVERSION =  "key_upgrades_prevision";

    /**
     * Read, written and removed by getOperationContent, setOperationContent and
     * clearOperationContent in the default preferences.
     */
    public static final String KEY_OPERATION_CONTENT = "key_operation_content";
    
    /** mushroom */
    public static final String KEY_MUSHROOM = "key_mushroom";

    /**
     * Ad keys for control panel click time, repeat download, shown state, and YDN category,
     * session and show times.
     */
    public static final String KEY_AD_CONTROLPANNEL_CLICKED_TIME_HOUR = "key_ad_controlpannel_clicked_time_hour";
    public static final String KEY_AD_DOWNLOAD_AGIAN = "key_ad_download_again";
    public static final String KEY_AD_HAS_SHOW = "key_ad_has_show";
    public static final String KEY_AD_YDN_CATEGORY_ID = "key_ad_ydn_category_id";
    public static final String KEY_AD_YDN_CATEGORY_SESSION_ID = "key_ad_ydn_category_session_id";
    public static final String KEY_AD_YDN_LAST_SHOW_TIME = "key_ad_ydn_last_show_time";
    public static final String KEY_AD_YDN_SHOW_TIME = "key_ad_ydn_show_time";

    /**
     * Flag key kept separate from KEY_APP_RECOMMENDATION_FEATURE, which
     * getAppRecommendationFeature reads.
     */
    public static final String KEY_APP_RECOMMENDATION_FEATURE_FLAG = "key_app_recommendation_feature_flag";

    /**
     * Fixed-phrase dictionary keys: one for the first-set flag and one for the flag itself.
     */
    public static final String KEY_FIXED_PHRASE_DICTIONARY_FIRST_SET_FLAG = "key_fixed_phrase_dictionary_first_set_flag";
    public static final String KEY_FIXED_PHRASE_DICTIONARY_FLAG = "key_fixed_phrase_dictionary_flag";

}
