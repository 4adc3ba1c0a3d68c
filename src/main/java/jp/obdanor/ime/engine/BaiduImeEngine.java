/*
 * Wraps a native Japanese conversion engine: it loads the native libraries, copies dictionary
 * files from the app assets into a private "dict" folder, starts the native engine, and turns its
 * candidate lists into WnnWord results. The constructor builds a table of expected MD5 digests.
 * init() then runs a worker thread that re-extracts and checks the files when the stored
 * dictionary version differs, and it posts message 1 to mHandler. That message imports old
 * learning data, starts the native shell, loads the extra dictionaries and sets mIsInitialized.
 * Until that flag is set, every search and convert method returns 0 or null. Each search fills the
 * shared mResults list and resets mCurrent, which getNextWord and getNextWordEN then step through.
 */
package jp.obdanor.ime.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.symbol.data.EmojiSymbolDataManager;
import com.talrabex.android.input.riyu.util.BaiduSimeji;
import com.talrabex.android.input.riyu.util.CrashExceptionHandler;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;
import com.baidu.nativecrash.QACrashHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.obdanor.ime.engine.ext.ExternalEngine;
import jp.obdanor.simeji.extdic.ExtendDictUtils;
import jp.co.cymera.openwnn.OpenWnn;
import jp.co.cymera.openwnn.TextCandidatesViewManager;
import jp.co.cymera.openwnn.WnnClause;
import jp.co.cymera.openwnn.WnnPOS;
import jp.co.cymera.openwnn.WnnSentence;
import jp.co.cymera.openwnn.WnnWord;

public class BaiduImeEngine {

    // define the dictionary type
    private static final String DICTIONARY[] = {
            "dict.bin", "strategy.bin", "predict.bin", "kernel_dict.bin",
            "matrix.bin", "rules.bin", "englishcost.dat", "correct.dat",
            "emoji.bin"
    };

    /**
     * Holds one name: the operator emoji file that extractEmojiDict copies. That method overwrites
     * element 0 from netoperator, and checkFile later compares against that element. Because the
     * array is static, the overwritten value is shared by every instance.
     */
    private static final String SUB_DICTIONARY[] = {
            "Emojiglobal.dat"
    };

    /**
     * Indexed by the operator constants GLOBAL to UNICODE (0 to 4). The handler uses it to build
     * the sub-dictionary path, and clearDict deletes all five names.
     */
    private static final String NOP_EMOJI_DICTIONARY[] = {
        "Emojiglobal.dat", "Emojidocomo.dat", "Emojiau.dat",
        "Emojisoftbank.dat", "Emojiunicode.dat"
    };

    private static final int EMOJIPOS = 0;

    /**
     * These operator indexes select an entry in NOP_EMOJI_DICTIONARY; GLOBAL is also the only
     * index ever used into SUB_DICTIONARY.
     */
    private static final int GLOBAL = 0;

    private static final int DOCOMO = 1;

    private static final int AU = 2;

    private static final int SOFTBANK = 3;

    private static final int UNICODE = 4;

    public static final int SEARCH_EXACT = 0;

    public static final int SEARCH_PREFIX = 1;

    public static final int SEARCH_LINK = 2;

    public static final int ORDER_BY_FREQUENCY = 0;

    public static final int ORDER_BY_KEY = 1;

    /**
     * Only equality with mCurrentKeyboardType matters. Any other value, including KEY12_KEYBOARD
     * and the default 0 before setKeyBoard is called, selects the kana-mode native calls.
     */
    public static final int QWERTY_KEYBOARD = 1;

    public static final int KEY12_KEYBOARD = 2;

    // CHECKSTYLE:SKIP
    public static final String BACKEND_VERSION = "8.4.2.1.0.0.2";

    /**
     * Stored under "DictionaryVersion" in PREFERENCES_FILE. When the stored value differs (an
     * absent key reads as ""), init clears and re-extracts every dictionary, so changing this
     * constant forces re-extraction on the next start.
     */
    public static final String DICTIONARY_VERSION = "2.0.1.6";

    /**
     * Name of the private SharedPreferences file that holds the "DictionaryVersion" and
     * "BackendVersion" keys.
     */
    public static final String PREFERENCES_FILE = "baiduime";

    /**
     * Static operator index set by getnetworkoperator at the start of init. extractEmojiDict and
     * the handler read it; it defaults to 0 (GLOBAL).
     */
    private static int netoperator = 0;

    public String mLearnkeystring = "";

    public String mEngorigininput = "";

    /**
     * Created lazily by getLearnAndUserDir and cached for the rest of the instance's life.
     */
    private File mLearnAndUserDir;

    // Result of word and sentence searching
    private List<WnnWord> mResults = new ArrayList<WnnWord>();

    /**
     * Set to true in only one place, the handler's message 1, on the handler's thread. Every
     * search and convert method checks it first.
     */
    private boolean mIsInitialized = false;

    /**
     * Set by init while its worker runs, so a second call does not start another extraction.
     */
    private boolean mIsInitializing = false;

    /**
     * Written by the static initializer. The four-argument setEnvironment calls native code only
     * while this is true.
     */
    public static boolean LOADSUCCESS = true;

    private static final String TAG = "BaiduImeEngine";

    /**
     * Read position in mResults. Every search resets it to 0, and each getNextWord or
     * getNextWordEN call adds one.
     */
    private int mCurrent;

    private Context mContext;

    /**
     * Stays 0 until setKeyBoard is called; the search and convert paths only compare it with
     * QWERTY_KEYBOARD.
     */
    private int mCurrentKeyboardType;

    /**
     * File names from R.array.dictionary; checkFile checks exactly these names.
     */
    private String[] mFileNameArray;

    /**
     * Last list returned by native code. Each search and convert call overwrites it, and only the
     * method that just set it reads it.
     */
    private CandidateList mCandidateList;

    static {
        // The three libraries are loaded in this order, with the shared C++ runtime first. An
        // UnsatisfiedLinkError is caught so the class still loads; only LOADSUCCESS records the
        // failure.
        try {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("baiducmph");
            System.loadLibrary("baiduime");
            LOADSUCCESS = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            LOADSUCCESS = false;
        }
    }

    /**
     * The Handler has no explicit Looper, so it binds to the looper of the thread that builds the
     * engine. Message 1 therefore runs native initialization on that thread, not on init's worker
     * thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Old learning words are imported into the dict folder before the native shell
                    // is started from that same folder.
                    moveAllDictionary();
                    File localFileDir = new File(mContext.getFilesDir(), "dict");
                    String path = localFileDir.getPath();
                    // For example, netoperator SOFTBANK (3) gives ".../dict/Emojisoftbank.dat",
                    // the same name extractEmojiDict wrote into SUB_DICTIONARY[0] for that
                    // operator.
                    String subdictionary = path + File.separator + NOP_EMOJI_DICTIONARY[netoperator];
                    String emojiDictionary = path + File.separator + "emoji.bin";
                    // The same folder is passed for both arguments. Only a return value of 0 leads
                    // to the prefetch, the sub-dictionary, emoji and extension dictionary loads.
                    int iRet = BaiduImeEngineJni.JpImeShellInitialize(path, path);
                    if (iRet == 0) {
                        BaiduImeEngineJni.PrefetchData();
                        BaiduImeEngineJni.LoadSubDictionary(subdictionary);
                        // emoji.bin is loaded only on API 18 or later, and only when the file is
                        // present.
                        if (Build.VERSION.SDK_INT >= 18) {
                            File f = new File(emojiDictionary);
                            if(f.exists() ) {
                                // load emoji.bin only when it was extracted
                                BaiduImeEngineJni.LoadEmojiDictionary(emojiDictionary);
                            }
                        }
                        ExtendDictUtils.loadExtDict(mContext);
                    }
                    // Set whatever iRet was, so the search methods stop returning early once this
                    // message has been handled.
                    mIsInitialized = true;
                    Logging.D("mIsInitialized = true");
                default:
                    break;
            }
        }
    };

    /**
     * Maps each dictionary file name to its expected lowercase-hex MD5, filled by the constructor
     * from two resource arrays paired by index.
     */
    private HashMap<String, String> mFileNameMd5Map = new HashMap<String, String>();;

    /**
     * Chooses between the kana-mode and the QWERTY native calls in the search and convert methods.
     */
    public void setKeyBoard(int keyboardtype) {
        mCurrentKeyboardType = keyboardtype;
    }

    /**
     * Constructor
     */
    public BaiduImeEngine(Context context) {
        // A stored crash flag makes the constructor first send the pending native crash report for
        // the application context. Missing resources are recorded in App.crashLogInfo (uid and
        // source folders) and then thrown as a NullPointerException.
        boolean becrash = SimejiPreference.getBooleanPreference(context, "key_becrash_send", false);
        if (becrash) {
            // first , handle the previous becrash.
            QACrashHelper.sendCrash2Server(context.getApplicationContext(), "Simeji");
        }

        this.mContext = context;
        Resources res = this.mContext.getResources();
        if (res == null) {
            ApplicationInfo info = context.getApplicationInfo();
            int myuid = android.os.Process.myUid();
            App.crashLogInfo = "\n" + "myuid:" + myuid + ";uid:" + info.uid + ";sourceDir:"
                    + info.sourceDir + ";publicSourceDir:" + info.publicSourceDir + "\n";
            throw new NullPointerException("The Resource is NULL");
        }
        // The loop walks the name array, so the digest array must be at least as long or get
        // throws ArrayIndexOutOfBoundsException. If a name appears twice, the later digest wins.
        mFileNameArray = res.getStringArray(R.array.dictionary);
        String[] correctMd5Array = res.getStringArray(R.array.dictionary_digest);
        for (int i = 0; i < mFileNameArray.length; i++) {
            mFileNameMd5Map.put(mFileNameArray[i], correctMd5Array[i]);
        }
    }

    /**
     * First points SUB_DICTIONARY[0] at the operator file. For GLOBAL no branch runs and element 0
     * keeps its current value. It then copies that single asset from dict/emojidict into the dict
     * folder.
     */
    private void extractEmojiDict() throws IOException {
        File dictdir = getLearnAndUserDir();
        if (netoperator == DOCOMO) {
            SUB_DICTIONARY[GLOBAL] = NOP_EMOJI_DICTIONARY[DOCOMO];
        }
        if (netoperator == AU) {
            SUB_DICTIONARY[GLOBAL] = NOP_EMOJI_DICTIONARY[AU];
        }
        if (netoperator == SOFTBANK) {
            SUB_DICTIONARY[GLOBAL] = NOP_EMOJI_DICTIONARY[SOFTBANK];
        }
        if (netoperator == UNICODE) {
            SUB_DICTIONARY[GLOBAL] = NOP_EMOJI_DICTIONARY[UNICODE];
        }

        String path = dictdir.getPath() + File.separator;
        Logging.D("BaiduIME", "extract emoji dictionary files to " + path);

        // Copies through a 5 KB buffer; the loop ends when read returns -1 at end of stream.
        byte[] buffer = new byte[5 * 1024];
        for (String dict : SUB_DICTIONARY) {
            InputStream in = null;
            File output = null;
            FileOutputStream out = null;
            try {
                in = mContext.getAssets().open("dict" + File.separator + "emojidict" + File.separator + dict);

                output = new File(path + dict);
                out = new FileOutputStream(output);

                int len = in.read(buffer);
                while (len > 0) {
                    out.write(buffer, 0, len);
                    len = in.read(buffer);
                }
            } catch (IOException e) {
                // The partly written file is deleted, then the error is rethrown. init then
                // removes the stored version and stops without posting message 1.
                Logging.E("cannot extract emoji dictionary: " + dict);

                if (output != null) {
                    output.delete();
                }
                throw e;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // ignore read error
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // ignore output error
                    }
                }
            }
        }
    }

    /**
     * Below API 9, the assets are read straight from the APK zip at sourceDir under
     * "assets/dict/", and a missing entry is skipped silently. On API 9 and later, the
     * AssetManager opens each file, and a missing asset throws IOException.
     */
    private void extractDict() throws IOException {
        ZipFile zipfile = null;

        if (Build.VERSION.SDK_INT < 9) {
            ApplicationInfo info = mContext.getApplicationInfo();
            zipfile = new ZipFile(info.sourceDir);
        }

        File dictdir = getLearnAndUserDir();
        String path = dictdir.getPath() + File.separator;

        byte[] buffer = new byte[5 * 1024];
        for (String dict : DICTIONARY) {
            ZipEntry ze;
            if (Build.VERSION.SDK_INT < 9) {
                ze = zipfile.getEntry("assets/dict/" + dict);
            } else {
                ze = null;
            }
            // On API 9 and later ze is always null, so this test lets every name through to the
            // AssetManager path.
            if (Build.VERSION.SDK_INT >= 9 || ze != null) {
                InputStream in = null;
                File output = null;
                FileOutputStream out = null;
                try {
                    if (Build.VERSION.SDK_INT < 9) {
                        in = zipfile.getInputStream(ze);
                    } else {
                        in = mContext.getAssets().open("dict" + File.separator + dict);
                    }

                    output = new File(path + dict);
                    out = new FileOutputStream(output);

                    int len = in.read(buffer);
                    while (len > 0) {
                        out.write(buffer, 0, len);
                        len = in.read(buffer);
                    }
                } catch (IOException e) {
                    // As with the emoji files, a partial copy is deleted before the error reaches
                    // init.
                    if (output != null) {
                        output.delete();
                    }
                    throw e;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            // ignore read error
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            // ignore output error
                        }
                    }
                }
            }
        }

        if (zipfile != null) {
            zipfile.close();
        }
    }

    /**
     * Deletes every emoji and main dictionary name that exists. count goes up for each name
     * checked, not for each file deleted, so it is always 5 + 9 = 14. extract ignores the result.
     */
    private int clearDict() {
        Logging.D(TAG, "Begin to clear dict.");
        int count = 0;

        File dictDir = getLearnAndUserDir();
        Logging.D(TAG, "Clear path :" + dictDir.getAbsolutePath());

        for (String dict : NOP_EMOJI_DICTIONARY) {
            File file = new File(dictDir, dict);
            if (file.exists()) {
                boolean ret = file.delete();
                if (ret) {
                    Logging.D(TAG, "delete dict:" + file.getName() + " success");
                } else {
                    Logging.D(TAG, "delete dict:" + file.getName() + " fail");
                }
            }
            count++;
        }
        for (String dict : DICTIONARY) {
            File file = new File(dictDir, dict);
            if (file.exists()) {
                boolean ret = file.delete();
                if (ret) {
                    Logging.D(TAG, "delete dict:" + file.getName() + " success");
                } else {
                    Logging.D(TAG, "delete dict:" + file.getName() + " fail");
                }
            }
            count++;
        }

        Logging.D(TAG, "Clear count:" + count);
        return count;
    }

    /**
     * Returns null for a name that has no entry in the digest table.
     */
    private String getCorrectMd5(String fileName) {
        return mFileNameMd5Map.get(fileName);
    }

    /**
     * Streams the file through a DigestInputStream in 256 KB reads, then hex-encodes the digest. A
     * missing MD5 algorithm or any IOException, such as a missing file, returns null. The closes
     * catch Exception, so a stream that was never opened (left null) is skipped quietly.
     */
    public static String fileMD5(File inputFile) {
        String hsMd5Code = null;
        int bufferSize = 256 * 1024;

        FileInputStream fileInputStream = null;
        DigestInputStream digestInputStream = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            fileInputStream = new FileInputStream(inputFile);
            digestInputStream = new DigestInputStream(fileInputStream, messageDigest);
            byte[] buffer = new byte[bufferSize];
            while (digestInputStream.read(buffer) > 0) {
                ;
            }
            messageDigest = digestInputStream.getMessageDigest();
            byte[] resultByteArray = messageDigest.digest();
            hsMd5Code = byteArrayToHex(resultByteArray);
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            try {
                digestInputStream.close();
            } catch (Exception e) {
            }
            try {
                fileInputStream.close();
            } catch (Exception e) {
            }
        }
        return hsMd5Code;
    }

    /**
     * Each byte is masked with 0xFF to give 0 to 255, then written as two lowercase hex digits
     * with a leading zero when needed. For example, bytes {10, -1} give "0a" + "ff" = "0aff".
     * Stored digests must use the same lowercase form for equals in checkFile to match.
     */
    public static String byteArrayToHex(byte[] b) {
        String hs = "";
        String stmp = "";
        for (int n = 0; n < b.length; n++) {
            stmp = (Integer.toHexString(b[n] & 0XFF));
            if (stmp.length() == 1) {
                hs += ("0" + stmp);
            } else {
                hs += stmp;
            }
            if (n < b.length - 1) {
                hs = "" + hs;
            }
        }
        return hs;
    }

    /**
     * Gathers the package version name and code, the user id and a fixed "isBe" entry. It then
     * reads every declared field of Build by reflection with a null receiver. A field that throws,
     * for example a null value failing on toString, is logged and left out.
     */
    private Map<String, String> collectDeviceInfo(Context ctx) {
        Map<String, String> infos = new HashMap<String, String>();
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                String uuid = SimejiPreference.getUserId(ctx);
                infos.put("versionName", versionName);
                infos.put("versionCode", versionCode);
                infos.put("uuid", uuid);
                infos.put("isBe", "2 ");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logging.E(TAG, "an error occured when collect package info", e);
        }
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                infos.put(field.getName(), field.get(null).toString());
                Logging.D(TAG, field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Logging.E(TAG, "an error occured when collect crash info", e);
            }
        }
        return infos;
    }

    /**
     * Maps the emoji type to an operator index. Both global and common map to UNICODE, so a global
     * type selects "Emojiunicode.dat"; GLOBAL is used only for any other type.
     */
    public void getnetworkoperator() {
        EmojiSymbolDataManager.EmojiType type = EmojiSymbolDataManager.getEmojiType(mContext);
        switch (type) {
            case docomo:
                netoperator = DOCOMO;
                break;
            case au:
                netoperator = AU;
                break;
            case softbank:
                netoperator = SOFTBANK;
                break;
            case global:
                netoperator = UNICODE;
                break;
            case common:
                netoperator = UNICODE;
                break;
            default:
                netoperator = GLOBAL;
                break;
        }
    }

    /**
     * Initialize the engine
     */
    public synchronized void init() {

        if (!mIsInitialized && !mIsInitializing) {
            mIsInitializing = true;
            getnetworkoperator();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The worker reads the dictionary version, re-extracts and checks the files if
                    // needed, records both versions, then posts message 1.
                    SharedPreferences pref = null;
                    try {
                        pref = mContext.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
                    } catch (NullPointerException e) {}

                    // Without preferences, the worker logs the event and clears mIsInitializing so
                    // a later init can try again; message 1 is never sent.
                    if (pref == null) {
                        UserLog.addCount(UserLog.INDEX_BAIDUENGINE_PREF_NULL);
                        // upload tbe use info
                        BaiduSimeji.sendUserLogInBackground(mContext);
                        synchronized (BaiduImeEngine.this) {
                            mIsInitializing = false;
                        }
                    } else {
                        // The new version is committed before checkFile runs. A failed check
                        // triggers one more extraction with no second check.
                        if (!pref.getString("DictionaryVersion", "").equals(DICTIONARY_VERSION)) {
                            try {
                                extract();
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("DictionaryVersion", DICTIONARY_VERSION);
                                editor.commit();
                                long startTime = System.currentTimeMillis();
                                Logging.D(TAG, "Check start at:" + startTime);
                                boolean result = checkFile();
                                if (!result) {
                                    extract();
                                }
                                long endTime = System.currentTimeMillis();
                                Logging.D(TAG, "Check end at:" + endTime);
                                Logging.D(TAG, "Check cost time:" + (endTime - startTime) + "ms");
                            } catch (IOException e) {
                                Logging.E(TAG, "cannot extract dictionary", e);
                                // Removing the version key makes the next successful init redo the
                                // extraction from the start.
                                pref.edit().remove("DictionaryVersion").commit();
                                synchronized (BaiduImeEngine.this) {
                                    mIsInitializing = false;
                                }
                                return;
                            }
                        }
                        // Only written when it differs; nothing in this file compares it again.
                        if (!pref.getString("BackendVersion", "").equals(BACKEND_VERSION)) {
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("BackendVersion", BACKEND_VERSION);
                            editor.commit();
                        }
                        // Reached only when extraction did not throw; an IOException ends the
                        // worker above without sending message 1.
                        mHandler.sendEmptyMessage(1);
                    }
                }
            });
            thread.setName("BaiduImeEngine.init");
            thread.start();
        }
    }

    /**
     * Clears every dictionary first, so no stale file from an earlier version survives. The emoji
     * extraction must run before checkFile, because it fixes SUB_DICTIONARY[0], which checkFile
     * uses.
     */
    private void extract() throws IOException {
        clearDict();
        extractEmojiDict();
        extractDict();
    }

    /**
     * A missing file is reported unless it is an emoji file other than the current operator's,
     * since only that one is extracted. For example, with AU, a missing "Emojidocomo.dat" is
     * skipped but a missing "Emojiau.dat" is reported. A file that exists is reported when its
     * digest differs from the stored one. Returns true only when nothing was reported.
     */
    private boolean checkFile() {
        boolean result = false;
        List<String> errorFileName = new ArrayList<String>();
        File dict = getLearnAndUserDir();
        String emojidict = null;
        // Builds a comma-joined string of the emoji names so contains can tell emoji files from
        // main dictionary files.
        for (int i = 0; i < NOP_EMOJI_DICTIONARY.length; i++) {
            emojidict = emojidict + NOP_EMOJI_DICTIONARY[i] + ",";
        }
        for (int i = 0; i < mFileNameArray.length; i++) {
            File dictFile = new File(dict, mFileNameArray[i]);
            if (!dictFile.exists()) {
                if (emojidict.contains(mFileNameArray[i])) {
                    if (SUB_DICTIONARY[GLOBAL].equals(mFileNameArray[i])) {
                        Logging.D(TAG, "Not exist, file:" + dictFile.getName());
                        // Entries take the form "name-reason-length"; File.length gives 0 for a
                        // file that does not exist.
                        errorFileName.add(mFileNameArray[i] + "-" + "not exist" + "-"
                                + dictFile.length());
                        continue;
                    } else {
                        continue;
                    }
                } else {
                    Logging.D(TAG, "Not exist, file:" + dictFile.getName());
                    errorFileName.add(mFileNameArray[i] + "-" + "not exist" + "-"
                            + dictFile.length());
                    continue;
                }
            }
            String fileMD5 = fileMD5(dictFile);
            Logging.D(TAG, "Check file:" + dictFile.getName() + " get file MD5:" + fileMD5);
            String correctMd5 = getCorrectMd5(mFileNameArray[i]);
            Logging.D(TAG, "correct MD5:" + correctMd5);
            // A null digest means the file could not be read; it is not added as a mismatch.
            if (fileMD5 != null && !fileMD5.equals(correctMd5)) {
                Logging.D(TAG, "Check Fail, file:" + dictFile.getName());
                errorFileName.add(mFileNameArray[i] + "-" + fileMD5 + "-" + dictFile.length());
                continue;
            }

        }
        if (!errorFileName.isEmpty()) {
            String dumpInfor;
            if (mContext == null) {
                dumpInfor = "Context null error.";
            } else {
                dumpInfor = getErrorInfor(mContext, errorFileName);
            }
            // Failed checks are sent to the crash server, and the report is saved to external
            // storage only when that upload fails.
            boolean uploadResult = uploadDumpInfor(dumpInfor);
            if (uploadResult == false) {
                Logging.D(TAG, "upload fail");
                saveInfor(dumpInfor);
            }
        } else {
            Logging.D(TAG, "init success");
            result = true;
        }
        return result;
    }

    /**
     * Writes one "key=value" line per device-info entry, then "ErrorMsg=" followed by the
     * List.toString form of the failure entries, such as "[dict.bin-not exist-0]".
     */
    private String getErrorInfor(Context context, List<String> errorFileName) {
        StringBuffer sb = new StringBuffer();
        sb.append("--------\n");
        Map<String, String> infos = collectDeviceInfo(context);
        if (infos != null) {
            for (Map.Entry<String, String> entry : infos.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                sb.append(key + "=" + value + "\n");
            }
        }
        sb.append("ErrorMsg=");
        sb.append(errorFileName.toString());
        return sb.toString();
    }

    private boolean uploadDumpInfor(String infor) {
        return CrashExceptionHandler.postCrashString(infor);
    }

    /**
     * Writes only when external storage is mounted, to a log folder under the storage root, named
     * "initError--" plus the current milliseconds and ".txt". Any exception is printed, not
     * thrown. Closing the buffered stream also closes fstream, so the second close does nothing
     * harmful.
     */
    private void saveInfor(String infor) {
        byte[] b = infor.getBytes();
        String fileName;
        BufferedOutputStream stream = null;
        FileOutputStream fstream = null;
        try {
            if (android.os.Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED)) {
                long timeStamp = System.currentTimeMillis();
                fileName = "initError--" + timeStamp + ".txt";
                String fileRoot = android.os.Environment.getExternalStorageDirectory().getPath()
                        + "/Simeji/log/";
                File file = new File(fileRoot);
                if (!file.exists()) {
                    file.mkdirs();
                }
                fstream = new FileOutputStream(fileRoot + fileName);
                stream = new BufferedOutputStream(fstream);
                stream.write(b);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fstream != null) {
                try {
                    fstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Releases the extension dictionaries that the handler loaded after native start-up.
     */
    public void close() {
        ExtendDictUtils.releaseExtDict(mContext);
    }

    /**
     * Passes every flag and style value unchanged to the native shell properties.
     */
    public void setProperties(boolean bCorrectionFunction, boolean bSuggestionDictionaryFunction,
            boolean bSuggestionLearnFunction, boolean bSuggestionSentenceFunction,
            boolean bFirstBunsetsuFunction, boolean bEnglishCandidates, boolean bKaomoji,
            int nLearningFunction, int nPunctuationStyle, int nSymbolStyle, int nNumberStyle) {
        BaiduImeEngineJni.SetJpImeShellProperties(bCorrectionFunction,
                bSuggestionDictionaryFunction, bSuggestionLearnFunction,
                bSuggestionSentenceFunction, bFirstBunsetsuFunction, bEnglishCandidates,
                bKaomoji, nLearningFunction, nPunctuationStyle, nSymbolStyle, nNumberStyle);
    }

    /**
     * Looks up candidates for key with no previous-word context and no limit (-1). While the
     * engine is not ready, the first failure is counted and uploaded, and the method returns 0.
     */
    public int searchWord(int queryType, int sortType, String key, String key_opt) {
        if (!mIsInitialized) {
            if (!UserLog.isUploadBaiduEngineFailLog()) {
                UserLog.addCount(UserLog.INDEX_BAIDUENGINE_INIT_FAIL);
                BaiduSimeji.sendUserLogInBackground(mContext);
            }
            return 0;
        }
        if (OpenWnn.tXmlLog != null) {
            OpenWnn.tXmlLog.savebeginlearntime(System.nanoTime());
        }
        clearResult();
        if (OpenWnn.tXmlLog != null) {
            OpenWnn.tXmlLog.savebeginconverttime(System.nanoTime());
        }

        // Kana mode is used for every keyboard type except QWERTY.
        if (QWERTY_KEYBOARD != mCurrentKeyboardType) {
            mCandidateList = BaiduImeEngineJni.GetImmediateCandidateKanaMode(key, key_opt, "", "",
                    0, -1);
        } else {
            mCandidateList = BaiduImeEngineJni.GetImmediateCandidate(key, key_opt, "", "", 0, -1);
        }

        CandidateList cloudCandidateList = null;
        // Extra candidates are requested only when TextCandidatesViewManager.mCloudEngine is
        // false. They are added after the immediate ones and tagged CLOUD_DICT.
        if (!TextCandidatesViewManager.mCloudEngine) {
            if (QWERTY_KEYBOARD != mCurrentKeyboardType) {
                cloudCandidateList = BaiduImeEngineJni.GetExtraCandidateKanaMode(key, key_opt, -1);
            } else {
                cloudCandidateList = BaiduImeEngineJni.GetExtraCandidate(key, key_opt, -1);
            }
        }

        if (OpenWnn.tXmlLog != null) {
            OpenWnn.tXmlLog.saveendconverttime(System.nanoTime());
        }

        if (mCandidateList != null) {
            for (CandidateInfo c : mCandidateList.mCandidates) {
                WnnWord item = new WnnWord(c.mProperty);
                item.candidate = c.mWord;
                item.discription = c.mDescription;
                // An empty reading falls back to the typed key, so each result still has a stroke.
                if (c.mHiragana.length() > 0) {
                    item.stroke = c.mHiragana;
                } else {
                    item.stroke = key;
                }
                item.partOfSpeech = new WnnPOS(c.mLid, c.mRid);
                item.kanaWordSegments = c.mNotaSegments;
                item.kanjiWordSegments = c.mWordSegments;

                mResults.add(item);
            }
        }

        if (cloudCandidateList != null) {
            for (CandidateInfo c : cloudCandidateList.mCandidates) {
                WnnWord item = new WnnWord(c.mProperty);
                item.candidate = c.mWord;
                item.discription = c.mDescription;
                if (c.mHiragana.length() > 0) {
                    item.stroke = c.mHiragana;
                } else {
                    item.stroke = key;
                }
                item.partOfSpeech = new WnnPOS(c.mLid, c.mRid);
                item.attribute = TextCandidatesViewManager.CLOUD_DICT;
                item.kanaWordSegments = c.mNotaSegments;
                item.kanjiWordSegments = c.mWordSegments;

                mResults.add(item);
            }
        }

        // Resetting the read position lets getNextWord return this new list from its first item.
        mCurrent = 0;
        return mResults.size();
    }

    /**
     * Same as the three-argument search, but it passes limit, and preWord's stroke, candidate and
     * right part-of-speech id as context. preWord's partOfSpeech must not be null. With no
     * preWord, empty strings and id 0 are passed.
     */
    public int searchWord(int queryType, int sortType, String key, int limit, WnnWord preWord,
            String key_opt) {

        Logging.D(TAG, "keyOperation: " + key_opt);

        if (!mIsInitialized) {
            if (!UserLog.isUploadBaiduEngineFailLog()) {
                UserLog.addCount(UserLog.INDEX_BAIDUENGINE_INIT_FAIL);
                BaiduSimeji.sendUserLogInBackground(mContext);
            }
            return 0;
        }
        if (OpenWnn.tXmlLog != null) {
            OpenWnn.tXmlLog.savebeginlearntime(System.nanoTime());
        }
        clearResult();
        if (OpenWnn.tXmlLog != null) {
            OpenWnn.tXmlLog.savebeginconverttime(System.nanoTime());
        }

        if (QWERTY_KEYBOARD != mCurrentKeyboardType) {
            if (null != preWord) {
                mCandidateList = BaiduImeEngineJni.GetImmediateCandidateKanaMode(key, key_opt,
                        preWord.stroke, preWord.candidate, preWord.partOfSpeech.right, limit);
            } else {
                mCandidateList = BaiduImeEngineJni.GetImmediateCandidateKanaMode(key, key_opt,
                        "", "", 0, limit);
            }

            // An empty kana-mode result is reported only while its stored counter is still 0 or
            // less, so it is uploaded once.
            if ((null == mCandidateList || null == mCandidateList.mCandidates || mCandidateList.mCandidates
                    .size() <= 0)
                    && UserLog.getUserLogDataByIndex(UserLog.INDEX_BAIDUENGINE_WORDLIST_EMPTY) <= 0) {
                UserLog.addCount(UserLog.INDEX_BAIDUENGINE_WORDLIST_EMPTY);
                BaiduSimeji.sendUserLogInBackground(mContext);
            }
        } else {
            if (null != preWord) {
                mCandidateList = BaiduImeEngineJni.GetImmediateCandidate(key, key_opt,
                        preWord.stroke, preWord.candidate, preWord.partOfSpeech.right, limit);
            } else {
                mCandidateList = BaiduImeEngineJni.GetImmediateCandidate(key, key_opt, "", "", 0,
                        limit);
            }
        }

        CandidateList cloudCandidateList = null;
        if (!TextCandidatesViewManager.mCloudEngine) {
            if (QWERTY_KEYBOARD != mCurrentKeyboardType) {
                cloudCandidateList = BaiduImeEngineJni.GetExtraCandidateKanaMode(key, key_opt,
                        limit);
            } else {
                cloudCandidateList = BaiduImeEngineJni.GetExtraCandidate(key, key_opt, limit);
            }
        }

        if (OpenWnn.tXmlLog != null) {
            OpenWnn.tXmlLog.saveendconverttime(System.nanoTime());
        }

        if (mCandidateList != null) {
            for (CandidateInfo c : mCandidateList.mCandidates) {
                WnnWord item = new WnnWord(c.mProperty);
                item.candidate = c.mWord;
                item.discription = c.mDescription;
                if (c.mHiragana.length() > 0) {
                    item.stroke = c.mHiragana;
                } else {
                    item.stroke = key;
                }
                item.partOfSpeech = new WnnPOS(c.mLid, c.mRid);
                item.kanaWordSegments = c.mNotaSegments;
                item.kanjiWordSegments = c.mWordSegments;

                mResults.add(item);
            }
        }

        if (cloudCandidateList != null) {
            for (CandidateInfo c : cloudCandidateList.mCandidates) {
                WnnWord item = new WnnWord(c.mProperty);
                item.candidate = c.mWord;
                item.discription = c.mDescription;
                if (c.mHiragana.length() > 0) {
                    item.stroke = c.mHiragana;
                } else {
                    item.stroke = key;
                }
                item.partOfSpeech = new WnnPOS(c.mLid, c.mRid);
                item.attribute = TextCandidatesViewManager.CLOUD_DICT;
                item.kanaWordSegments = c.mNotaSegments;
                item.kanjiWordSegments = c.mWordSegments;

                mResults.add(item);
            }
        }

        mCurrent = 0;
        return mResults.size();
    }

    /**
     * Requests segment (bunsetsu) candidates in kana mode whatever the keyboard type. Here the
     * results are cleared after the native call. A null result returns 0 with the list emptied but
     * mCurrent unchanged, so getNextWord then returns null.
     */
    public int searchWord(int queryType, int sortType, String query,
            String stringofsymbol, String key_opt) {
        if (!mIsInitialized) {
            if (!UserLog.isUploadBaiduEngineFailLog()) {
                UserLog.addCount(UserLog.INDEX_BAIDUENGINE_INIT_FAIL);
                BaiduSimeji.sendUserLogInBackground(mContext);
            }
            return 0;
        }
        if (OpenWnn.tXmlLog != null) {
            OpenWnn.tXmlLog.savebeginlearntime(System.nanoTime());
        }
        if (OpenWnn.tXmlLog != null) {
            OpenWnn.tXmlLog.savebeginconverttime(System.nanoTime());
        }


        mCandidateList = BaiduImeEngineJni.GetBunsetsuCandidateKanaMode(query, stringofsymbol, -1);

        if (OpenWnn.tXmlLog != null) {
            OpenWnn.tXmlLog.saveendconverttime(System.nanoTime());
        }

        clearResult();
        if (mCandidateList != null) {
            for (CandidateInfo c : mCandidateList.mCandidates) {
                WnnWord item = new WnnWord();
                item.candidate = c.mWord;
                // Set the character string
                if (c.mHiragana.length() > 0) {
                    item.stroke = c.mHiragana;
                } else {
                    item.stroke = query;
                }

                item.partOfSpeech = new WnnPOS(c.mLid, c.mRid);

                item.discription = c.mDescription;
                // This path copies the native property into prop and fixes attribute at 6, unlike
                // the other searches, which pass mProperty to the WnnWord constructor.
                item.prop = c.mProperty;
                item.attribute = 6;
                item.kanaWordSegments = c.mNotaSegments;
                item.kanjiWordSegments = c.mWordSegments;

                mResults.add(item);
            }
        } else {
            return 0;
        }
        mCurrent = 0;
        return mResults.size();
    }

    /**
     * Predicts the words following the previous word.
     *
     * @return the number of candidates, or -1 when the previous word is missing
     */
    public int searchWord(int queryType, int sortType, String str, WnnWord previous) {
        if (!mIsInitialized) {
            if (!UserLog.isUploadBaiduEngineFailLog()) {
                UserLog.addCount(UserLog.INDEX_BAIDUENGINE_INIT_FAIL);
                BaiduSimeji.sendUserLogInBackground(mContext);
            }
            return 0;
        }

        // Returns -1 before any native call when there is no previous word or it has no part of
        // speech.
        if (previous == null || previous.partOfSpeech == null) {
            return -1;
        }

        if (OpenWnn.tXmlLog != null) {
            OpenWnn.tXmlLog.savebeginlearntime(System.nanoTime());
        }

        if (OpenWnn.tXmlLog != null) {
            OpenWnn.tXmlLog.savebeginconverttime(System.nanoTime());
        }

        mCandidateList = BaiduImeEngineJni.GetPredictCandidateKanaMode(previous.stroke,
                previous.candidate, previous.partOfSpeech.right, -1);

        if (OpenWnn.tXmlLog != null) {
            OpenWnn.tXmlLog.saveendconverttime(System.nanoTime());
        }

        clearResult();
        if (mCandidateList != null) {
            for (CandidateInfo c : mCandidateList.mCandidates) {
                WnnWord item = new WnnWord(c.mProperty);
                item.candidate = c.mWord;
                // Set the character string
                item.stroke = c.mHiragana;

                item.discription = c.mDescription;
                item.isOnScreenPredict = true;
                item.partOfSpeech = new WnnPOS(c.mLid, c.mRid);

                item.kanaWordSegments = c.mNotaSegments;
                item.kanjiWordSegments = c.mWordSegments;

                mResults.add(item);
            }
        } else {
            return 0;
        }

        mCurrent = 0;
        return mResults.size();
    }

    /**
     * English lookup that passes key and its length with no limit; key must not be null.
     */
    public int searchWordEN(int queryType, int sortType, String key) {
        if (!mIsInitialized) {
            if (!UserLog.isUploadBaiduEngineFailLog()) {
                UserLog.addCount(UserLog.INDEX_BAIDUENGINE_INIT_FAIL);
                BaiduSimeji.sendUserLogInBackground(mContext);
            }
            return 0;
        }

        if (OpenWnn.tXmlLog != null) {
            OpenWnn.tXmlLog.savebeginlearntime(System.nanoTime());
        }

        if (OpenWnn.tXmlLog != null) {
            OpenWnn.tXmlLog.savebeginconverttime(System.nanoTime());
        }

        mCandidateList = BaiduImeEngineJni.GetEngCandidateList(key, key.length(), -1);

        if (OpenWnn.tXmlLog != null) {
            OpenWnn.tXmlLog.saveendconverttime(System.nanoTime());
            OpenWnn.tXmlLog.setEnglishflag();
        }

        clearResult();
        if (mCandidateList != null) {
            for (CandidateInfo c : mCandidateList.mCandidates) {
                WnnWord item = new WnnWord(c.mProperty);
                item.candidate = c.mWord;
                // Set the character string
                item.stroke = c.mWord;
                // Candidates whose description is "[全]" get the lowercased typed key as their
                // stroke; every other candidate gets its own word lowercased. For example, key
                // "Hel" and word "Hello" give stroke "hello".
                if ("[全]".equals(c.mDescription)) {
                    item.stroke = toLower(key);
                } else {
                    item.stroke = toLower(c.mWord);
                }
                item.frequency = c.mCost;
                item.discription = c.mDescription;
                item.partOfSpeech = new WnnPOS(c.mLid, c.mRid);

                mResults.add(item);
            }
        } else {
            return 0;
        }
        mCurrent = 0;
        return mResults.size();

    }

    public int searchWordEXT(int queryType, int sortType, String key) {
        if (!mIsInitialized) {
            if (!UserLog.isUploadBaiduEngineFailLog()) {
                UserLog.addCount(UserLog.INDEX_BAIDUENGINE_INIT_FAIL);
                BaiduSimeji.sendUserLogInBackground(mContext);
            }
            return 0;
        }

        if (OpenWnn.tXmlLog != null) {
            OpenWnn.tXmlLog.savebeginlearntime(System.nanoTime());
        }

        if (OpenWnn.tXmlLog != null) {
            OpenWnn.tXmlLog.savebeginconverttime(System.nanoTime());
        }

        clearResult();

        // mResults now refers to the list returned here rather than being filled, so the next
        // clearResult empties this same list object.
        mResults = ExternalEngine.getInstance().getCandidateList(key);

        if (OpenWnn.tXmlLog != null) {
            OpenWnn.tXmlLog.saveendconverttime(System.nanoTime());
            OpenWnn.tXmlLog.setEnglishflag();
        }

        mCurrent = 0;
        return mResults.size();
    }

    /**
     * Like searchWordEXT, but takes its predictions from ExternalEngine with no key. The previous
     * word is not passed on.
     */
    public int predictWordEXT(int queryType, int sortType, WnnWord previous) {
        if (!mIsInitialized) {
            if (!UserLog.isUploadBaiduEngineFailLog()) {
                UserLog.addCount(UserLog.INDEX_BAIDUENGINE_INIT_FAIL);
                BaiduSimeji.sendUserLogInBackground(mContext);
            }
            return 0;
        }

        if (OpenWnn.tXmlLog != null) {
            OpenWnn.tXmlLog.savebeginlearntime(System.nanoTime());
        }

        if (OpenWnn.tXmlLog != null) {
            OpenWnn.tXmlLog.savebeginconverttime(System.nanoTime());
        }

        clearResult();

        mResults = ExternalEngine.getInstance().getPredictList();
        if (OpenWnn.tXmlLog != null) {
            OpenWnn.tXmlLog.saveendconverttime(System.nanoTime());
            OpenWnn.tXmlLog.setEnglishflag();
        }

        mCurrent = 0;
        return mResults.size();
    }

    /**
     * Delegates learning to ExternalEngine and returns its result.
     */
    public boolean learnEXT(WnnWord w, WnnWord previous) {
        return ExternalEngine.getInstance().learnWord(w, previous);
    }

    /**
     * Lowercases with the default locale; null passes through unchanged.
     */
    private String toLower(String c) {
        if (null != c) {
            return c.toLowerCase();
        }

        return c;
    }

    /**
     * Get the next word.
     *
     * @return The next word; when the next word does not exist, it is null
     */
    public synchronized WnnWord getNextWordEN() {
        WnnWord ret;

        if (mCurrent < mResults.size()) {
            ret = mResults.get(mCurrent);
        } else {
            ret = null;
        }
        mCurrent++;

        return ret;
    }

    /**
     * Get the next word.
     *
     * @return The next word; when the next word does not exist, it is null
     */
    public synchronized WnnWord getNextWord() {
        WnnWord ret;
        if (mCurrent < mResults.size()) {
            ret = mResults.get(mCurrent);
        } else {
            ret = null;
        }
        mCurrent++;

        return ret;
    }

    /**
     * Clear all search result candidates.
     */
    private synchronized void clearResult() {
        mResults.clear();
    }

    /**
     * select 0 asks native code for a full conversion of kanainput; any other value asks for new
     * candidates of segment select. Returns null before initialization or when native code returns
     * nothing.
     */
    public WnnSentence convert(int select, String kanainput) {
        if (!mIsInitialized) {
            if (!UserLog.isUploadBaiduEngineFailLog()) {
                UserLog.addCount(UserLog.INDEX_BAIDUENGINE_INIT_FAIL);
                BaiduSimeji.sendUserLogInBackground(mContext);
            }
            return null;
        }

        String input = kanainput;

        if (select == 0) {
            if (QWERTY_KEYBOARD != mCurrentKeyboardType) {
                mCandidateList = BaiduImeEngineJni.ConvertKanaMode(select, input, -1);
            } else {
                mCandidateList = BaiduImeEngineJni.Convert(select, input, -1);
            }
        } else {
            if (QWERTY_KEYBOARD != mCurrentKeyboardType) {
                mCandidateList = BaiduImeEngineJni.GetChangeBunsetsuCandidateKanaMode(select, input,
                        -1);
            } else {
                mCandidateList = BaiduImeEngineJni.GetChangeBunsetsuCandidate(select, input, -1);
            }
        }

        int kanjiStart = 0;
        int readStart = 0;
        WnnSentence mKanjiCandidates = null;

        if (mCandidateList != null) {
            ArrayList<WnnClause> clauses = new ArrayList<WnnClause>();
            // The segment lists hold end offsets, and clause i spans from the previous end up to
            // its own. For example, with first candidate "今日は晴れ", kanji ends [3,5], input "きょうははれ"
            // and kana ends [4,6], the clauses are ("きょうは","今日は") and ("はれ","晴れ"). Both lists must
            // be the same size and stay within their strings.
            for (int i = 0; i < mCandidateList.mKanjiBunsetuSegments.size(); i++) {
                WnnWord item = new WnnWord();
                item.candidate = mCandidateList.mCandidates.get(0).mWord
                        .substring(kanjiStart, mCandidateList.mKanjiBunsetuSegments.get(i));
                kanjiStart = mCandidateList.mKanjiBunsetuSegments.get(i);
                String stroke = input.substring(readStart,
                        mCandidateList.mKanaBunsetuSegments.get(i));
                readStart = mCandidateList.mKanaBunsetuSegments.get(i);
                WnnClause element = new WnnClause(stroke, item);
                clauses.add(element);
            }
            mKanjiCandidates = new WnnSentence(input, clauses);
        }

        return mKanjiCandidates;
    }

    /**
     * Passes the dict folder path with a trailing separator to native code; unlike the searches,
     * it does not check mIsInitialized.
     */
    public void clearLearnHistory() {
        File dict = getLearnAndUserDir();
        String path = dict.getPath() + File.separator;
        BaiduImeEngineJni.ClearUserHistory(path);
    }

    private void moveAllDictionary() {
        // Import the words of the old SQLite learning dictionaries into the engine
        Logging.D(TAG, "moveAllDictionary");
        // Old learning files sit at fixed absolute paths under the app data folder. Both are read
        // whenever either exists.
        File oldJAJPFile = new File("/data/data/com.talrabex.android.input.riyu/writableJAJP.dic");
        File oldENFile = new File("/data/data/com.talrabex.android.input.riyu/writableEN.dic");
        int totalCount = 0;
        if (!oldJAJPFile.exists() && !oldENFile.exists()) {
            return;
        } else {
            int jajpcount = 0;
            int encount = 0;

            BaiduImeLearn baiduImeLearnJAJP = new BaiduImeLearn(
                    "/data/data/com.talrabex.android.input.riyu/writableJAJP.dic");
            baiduImeLearnJAJP.setInUseState(true);
            LearnCandidate[] ja = baiduImeLearnJAJP.getAllWords();
            baiduImeLearnJAJP.setInUseState(false);
            if (null != ja) {
                jajpcount = ja.length;
            }
            BaiduImeLearn baiduImeLearnEN = new BaiduImeLearn(
                    "/data/data/com.talrabex.android.input.riyu/writableEN.dic");
            baiduImeLearnEN.setInUseState(true);
            LearnCandidate[] en = baiduImeLearnEN.getAllWords();
            baiduImeLearnEN.setInUseState(false);
            if (null != en) {
                encount = en.length;
            }

            // Both old files are deleted after reading, so this import runs at most once per
            // device.
            if (oldJAJPFile.exists()) {
                oldJAJPFile.delete();
            }
            if (oldENFile.exists()) {
                oldENFile.delete();
            }
            totalCount = jajpcount + encount;
            if (totalCount != 0) {
                // Japanese words come first, then English. For example, 3 Japanese and 2 English
                // words fill indexes 0 to 2 and 3 to 4 of a 5-element array.
                LearnCandidate[] totalar = new LearnCandidate[totalCount];
                for (int i = 0; i < jajpcount; i++) {
                    totalar[i] = ja[i];
                    Logging.D(TAG, totalar[i].value + " | " + totalar[i].type);
                }
                for (int i = 0; i < encount; i++) {
                    totalar[jajpcount + i] = en[i];
                    Logging.D(TAG,
                            totalar[jajpcount + i].value + " | " + totalar[jajpcount + i].type);
                }
                File temp = getLearnAndUserDir();
                String path = temp.getPath() + File.separator;
                BaiduImeEngineJni.ImportFromSqlite(totalar, path);
            }
        }
    }

    /**
     * Creates "dict" under the app files folder on first use and caches it. mkdir makes only that
     * one level. Extraction, clearing, checking, history clearing and the import all use this
     * folder.
     */
    private File getLearnAndUserDir() {
        if (mLearnAndUserDir == null) {
            mLearnAndUserDir = new File(mContext.getFilesDir(), "dict");
            if (!mLearnAndUserDir.exists()) {
                mLearnAndUserDir.mkdir();
            }
        }

        return mLearnAndUserDir;
    }

    /**
     * Sends an "action_becrash" broadcast through the running input service's application context.
     * It does nothing when there is no service instance or context.
     */
    public static void onNativeCrashed(int signum) {
        //becrash handle
        OpenWnnSimeji wnn = OpenWnnSimeji.getInstance();
        if (wnn != null) {
            Context context = wnn.getApplicationContext();
            if (context != null) {
                Intent becrash = new Intent("action_becrash");
                context.sendBroadcast(becrash);
            }
        }
    }

    /**
     * Collects the current editor's package, the cloud setting and a logging flag. Logging is on
     * only when both the session-log setting and "key_wordlog_server" are on. It always returns
     * false, whatever the inner call returned.
     */
    public static boolean setEnvironment() {
        OpenWnnSimeji wnn = OpenWnnSimeji.getInstance();
        if (wnn != null) {
            EditorInfo info = wnn.getCurrentInputEditorInfo();
            if (info != null) {
                boolean log = SimejiPreference.getLogSessionSetting(wnn)
                        && SimejiPreference.getBooleanPreference(wnn,
                        "key_wordlog_server", false);
                String packName = info.packageName;
                boolean iscloud = SimejiPreference.getIsCloud(wnn);
                setEnvironment(packName, iscloud, log);
            }
        }
        return false;
    }
    /**
     * Bit 1 is set when the contact picker is enabled, and bit 2 when kaomoji input is off; both
     * default to on. For example, contacts on and kaomoji off gives 1 | 2 = 3. With no service
     * instance, 0 is passed.
     */
    public static boolean setEnvironment(String pkgName, boolean isCloud, boolean isLogOn) {
        int nswitch = 0;
        OpenWnnSimeji wnn = OpenWnnSimeji.getInstance();
        if (wnn != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(wnn);
            boolean contact = pref.getBoolean("jp.simeji.mushroom.contactpicker.ContactsMushroomActivity", true);
            boolean kaomoji = pref.getBoolean("opt_input_kaomoji", true);
            nswitch = nswitch | (contact ? 1 : 0);
            nswitch = nswitch | ((kaomoji) ? 0 : 2);
        }
        return setEnvironment(pkgName, isCloud, isLogOn, nswitch);
    }

    /**
     * Returns true only when the libraries loaded and native SetEnvironment returned a positive
     * value.
     */
    @SuppressWarnings("static-access")
    public static boolean setEnvironment(String pkgName, boolean isCloud, boolean isLogOn,
            int nSwitch) {
        boolean success = false;
        if (LOADSUCCESS) {
            Environment env = new Environment();
            env.app = pkgName;
            env.cloud = isCloud;
            env.log = isLogOn;
            env.nswitch = nSwitch;
            if (BaiduImeEngineJni.SetEnvironment(env) > 0) {
                success = true;
            }
        }
        return success;
    }

    /**
     * Returns the native GetPublicKey result directly.
     */
    public static String getPData() {
        return BaiduImeEngineJni.GetPublicKey();
    }

}
