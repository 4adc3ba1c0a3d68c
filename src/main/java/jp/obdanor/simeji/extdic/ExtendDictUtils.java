/*
 * Keeps the extension dictionary catalogue in preferences and connects it to the input engine.
 * Each dictionary is stored as an object under KEY_EXTDDICT plus its key, and the ordered key list
 * under KEY_EXTDICT_DICTKEYS. parserExtDictString refreshes both from server JSON, and
 * getExtDictList reads them back, seeding three built-in entries on first use. loadExtDict loads
 * each downloaded and selected file into the engine and records the returned ids, so that
 * releaseExtDict can unload them before the next load. The remaining helpers download, copy and
 * MD5-check files under DICT_DIR and chain the check and update tasks.
 */
package jp.obdanor.simeji.extdic;

import android.content.Context;
import android.text.TextUtils;

import com.talrabex.android.input.riyu.util.SimejiPreference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import jp.obdanor.ime.engine.BaiduImeEngine;
import jp.obdanor.ime.engine.BaiduImeEngineJni;
import jp.obdanor.simeji.util.IoUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtendDictUtils {

    /**
     * Dictionary files and temporary downloads live here. Paths are built by plain concatenation,
     * so the trailing slash is required.
     */
    public static final String DICT_DIR = "/data/data/com.talrabex.android.input.riyu/";
    public static final String KEY_EXTDDICT = "key_extdict_";
    public static final String KEY_EXTDICT_DICTKEYS = "key_extdict_dictkeys";
    public static final String KEY_EXTDICT_LOADING_IDS = "key_extdict_loading_ids";

    /**
     * Returns a blank ExtendDictionary with an empty key when nothing is stored under the key, and
     * getExtDictList relies on that empty key to skip the entry. A stored entry gets its download
     * flag refreshed from the file system.
     */
    public static ExtendDictionary getExtDictionary(Context context, String dictkey) {
        ExtendDictionary cd = new ExtendDictionary();

        Object obj = SimejiPreference.getObject(context, KEY_EXTDDICT + dictkey);
        if (obj instanceof ExtendDictionary) {
            cd = (ExtendDictionary) obj;
            cd.setDownload(isDownload(cd));
        }

        return cd;
    }

    /**
     * Builds the three built-in dictionaries in the order funny, acg, kaomoji. With isReset, each
     * one is saved and the key list is written once after the last. Without isReset nothing is
     * stored.
     */
    public static List<ExtendDictionary> getDefaultDicts(Context context, boolean isReset) {
        List<ExtendDictionary> list = new ArrayList<>();
        List<String> keylist = new ArrayList<>();

        ExtendDictionary cd = new ExtendDictionary();
        cd.setEnName("The Funny Dictionary");
        cd.setExample("きらい …本当は好き");
        cd.setFilepath("funny.dat");
        cd.setJpName("面白変換辞書");
        cd.setMd5("1c04437e8cadb5946187ddbaf038ff74");
        cd.setNum("499");
        cd.setSize("28");
        cd.setTime("2014-03-06 18:13:19");
        cd.setReleaseTime("2014-03-06 18:13:19");
        cd.setVersion("14030618");
        cd.setKey("funny.dat");
        list.add(cd);
        keylist.add(cd.getKey());
        if (isReset) {
            saveExtDict(context, cd);
        }

        ExtendDictionary cd1 = new ExtendDictionary();
        cd1.setEnName("Animation/Character/Game Dictionary");
        cd1.setExample("わんぴーす 海賊なら!!!信じるものはてめェで決めろォ!!!!");
        cd1.setFilepath("acg.dat");
        cd1.setJpName("アニメ、キャラクター、ゲーム辞書");
        cd1.setMd5("6af52fdfad0ef23b2ea5f364c3a6d906");
        cd1.setNum("379");
        cd1.setSize("23");
        cd1.setTime("2014-03-07 15:57:07");
        cd1.setReleaseTime("2014-03-06 18:13:19");
        cd1.setVersion("14030715");
        cd1.setKey("acg.dat");
        list.add(cd1);
        keylist.add(cd1.getKey());
        if (isReset) {
            saveExtDict(context, cd1);
        }

        ExtendDictionary cd2 = new ExtendDictionary();
        cd2.setEnName("Kaomoji Dictionary");
        cd2.setExample("くろえーるめーる (^q^)くおえうえーーーるえうおおおｗｗｗ");
        cd2.setFilepath("kaomoji.dat");
        cd2.setJpName("顔文字辞書");
        cd2.setMd5("d9df5fc7e32fcc5b842e89327139494b");
        cd2.setNum("389");
        cd2.setSize("23");
        cd2.setTime("2014-03-06 18:33:01");
        cd2.setReleaseTime("2014-03-06 18:13:19");
        cd2.setVersion("14030618");
        cd2.setKey("kaomoji.dat");
        list.add(cd2);
        keylist.add(cd2.getKey());
        if (isReset) {
            saveExtDict(context, cd2);
            SimejiPreference.setObject(context, KEY_EXTDICT_DICTKEYS, keylist);
        }
        return list;
    }

    public static void setNeedDown(Context context, ExtendDictionary ed, boolean flag) {
        ed.setNeedDown(flag);
        saveExtDict(context, ed);
    }

    /**
     * Sets and saves the flag for each entry in order. Each save goes through saveExtDict, so
     * entries with an empty key are not stored.
     */
    public static void setNeedDown(Context context, List<ExtendDictionary> list, boolean flag) {
        for (ExtendDictionary ed : list) {
            setNeedDown(context, ed, flag);
        }
    }

    /**
     * Does nothing for a null context or empty text. Otherwise the backslash-u escapes are first
     * turned into characters. Each array element with a non-empty file field then updates the
     * dictionary stored under that key. Fields absent from the JSON, such as the selection flag,
     * keep their stored values because the stored object is loaded first.
     */
    public static void parserExtDictString(Context context, String str) {
        if (context != null && !TextUtils.isEmpty(str)) {

            String s = decode(str);
            try {
                JSONArray dictArr = new JSONArray(s);
                List<String> keylist = new ArrayList<>();
                for (int i = 0; i < dictArr.length(); i++) {
                    JSONObject jsonObj = dictArr.getJSONObject(i);
                    // getString throws when 'file' is absent. That stops the rest of the array
                    // through the JSONException catch, while entries already saved stay saved and
                    // the key list is not rewritten.
                    String key = jsonObj.getString("file");
                    if (!TextUtils.isEmpty(key)) {
                        ExtendDictionary cd = ExtendDictUtils.getExtDictionary(context, key);
                        cd.setReleaseTime(jsonObj.optString("time", "--"));
                        cd.setMd5(jsonObj.optString("md5", ""));
                        cd.setVersion(jsonObj.optString("version", ""));
                        cd.setEnName(jsonObj.optString("en", ""));
                        cd.setJpName(jsonObj.optString("jp", ""));
                        cd.setExample(jsonObj.optString("example", "--"));
                        cd.setNum(jsonObj.optString("num", "0"));
                        cd.setSize(jsonObj.optString("size", "0"));
                        cd.setFilepath(key);
                        cd.setKey(key);
                        keylist.add(key);
                        ExtendDictUtils.saveExtDict(context, cd);
                    }
                }
                // The key list is replaced only when at least one entry was parsed, so an empty
                // array leaves the previous catalogue in place.
                if (keylist.size() > 0) {
                    SimejiPreference.setObject(context, KEY_EXTDICT_DICTKEYS, keylist);
                }
            } catch (JSONException e) {
                // do nothing
            }
        }
    }

    /**
     * Returns the stored dictionaries in key-list order and skips keys whose object is missing.
     * When no key list has ever been stored, the built-in entries are saved and returned, so the
     * first call seeds preferences.
     */
    public static List<ExtendDictionary> getExtDictList(Context context) {
        List<ExtendDictionary> list = new ArrayList<>();

        Object obj = SimejiPreference.getObject(context, KEY_EXTDICT_DICTKEYS);
        if (obj != null) {
            List<String> keylist = (List<String>) obj;
            for (String pref_key : keylist) {
                ExtendDictionary cd = getExtDictionary(context, pref_key);
                if (!TextUtils.isEmpty(cd.getKey())) {
                    cd.setDownload(isDownload(cd));
                    list.add(cd);
                }
            }
        } else {
            list = getDefaultDicts(context, true);
        }
        return list;
    }

    /**
     * Only checks that a file exists at DICT_DIR plus the file path. Its content is not verified
     * here; checkMd5 does that.
     */
    public static boolean isDownload(ExtendDictionary cd) {
        boolean downloaded = false;
        if (cd != null) {
            String path = DICT_DIR + cd.getFilepath();
            File file = new File(path);
            if (file.exists()) {
                downloaded = true;
            }
        }
        return downloaded;
    }


    /**
     * An entry with an empty key is not saved.
     */
    public static void saveExtDict(Context mContext, ExtendDictionary cd) {
        if (!TextUtils.isEmpty(cd.getKey())) {
            SimejiPreference.setObject(mContext, KEY_EXTDDICT + cd.getKey(), cd);
        }
    }

    /**
     * Reads the ';'-joined ids written by loadExtDict and unloads each one in the engine. Ids that
     * fail to parse or unload are ignored. The stored string is then cleared, so the same ids are
     * not unloaded twice.
     */
    public static void releaseExtDict(Context context) {
        String strLoadingIds = SimejiPreference.getPreference(context, KEY_EXTDICT_LOADING_IDS, "");

        if (!TextUtils.isEmpty(strLoadingIds)) {
            String[] loadingids = strLoadingIds.split(";");

            for(String id : loadingids){
                if(!TextUtils.isEmpty(strLoadingIds)) {
                    try {
                        BaiduImeEngineJni.UnloadSubDictionary(Integer.parseInt(id));
                    } catch (Exception e) {
                    }
                }
            }
        }
        SimejiPreference.save(context, KEY_EXTDICT_LOADING_IDS, "");
    }

    /**
     * Everything loaded earlier is unloaded first, so repeated calls do not stack copies in the
     * engine. Each downloaded and selected dictionary is loaded and its returned id joined with
     * ';'; for example, ids 3 and 7 give "3;7".
     */
    public static void loadExtDict(Context mContext) {
        releaseExtDict(mContext);
        String ids="";
        List<ExtendDictionary> cds = ExtendDictUtils.getExtDictList(mContext);
        for (ExtendDictionary cd : cds) {
            if (cd.isDownload() && cd.isSelected()) {
                String filepath = ExtendDictUtils.DICT_DIR + cd.getFilepath();
                int id = BaiduImeEngineJni.LoadSubDictionary(filepath);
                if(TextUtils.isEmpty(ids)) {
                    ids = "" + id;
                } else {
                    ids += ";" + id;
                }
            }
        }
        SimejiPreference.save(mContext, KEY_EXTDICT_LOADING_IDS, ids);
    }

    /**
     * Streams the URL into path plus filename and reports percent progress through task, which
     * must be non-null. An empty url or path returns without doing anything. An empty filename
     * defaults to the last URL segment. Connection and stream errors are thrown to the caller.
     */
    public static void downFile(String url, String path, String filename, ExtDictUpdateAsyncTask.ICloudDictUpdate task) throws IOException {

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return;
        }

        if (TextUtils.isEmpty(filename)) {
            filename = url.substring(url.lastIndexOf("/") + 1);
        }

        URL myURL = new URL(url);

        InputStream is;
        int fileSize;
        // Only the https branch sets ten-second connect and read timeouts.
        if (url.startsWith("https")) {
            HttpsURLConnection conn = (HttpsURLConnection) myURL.openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.connect();
            is = conn.getInputStream();
            fileSize = conn.getContentLength();
        } else {
            URLConnection conn = myURL.openConnection();
            conn.connect();
            is = conn.getInputStream();
            fileSize = conn.getContentLength();
        }

        FileOutputStream fos = null;
        try {
            // Progress needs the total length, so a response without a positive content length
            // fails here before any file is created.
            if (fileSize <= 0) throw new RuntimeException("无法获知文件大小");
            if (is == null) throw new RuntimeException("stream is null");
            // path must end with a separator, because the name is appended directly.
            fos = new FileOutputStream(path + filename);
            byte[] buf = new byte[1024];
            int downLoadFileSize = 0;
            updateStatus(0, task);
            while (true) {
                int numread = is.read(buf);
                if (numread == -1) {
                    break;
                }
                fos.write(buf, 0, numread);
                downLoadFileSize += numread;
                // Integer percent of bytes read so far. For example, 1024 of 2048 bytes gives 1024
                // * 100 / 2048 = 50.
                updateStatus(downLoadFileSize * 100 / fileSize, task);
            }
            updateStatus(100, task);
        } finally {
            // Both streams are closed on success and on failure. A partly written file stays on
            // disk for the caller to verify.
            IoUtils.closeStream(fos);
            IoUtils.closeStream(is);
        }
    }

    /**
     * Forwards the percent unchanged. task must be non-null.
     */
    public static void updateStatus(int percent, ExtDictUpdateAsyncTask.ICloudDictUpdate task) {
        task.updateStatus(percent);
    }

    /**
     * True only when the configured locale's country code is exactly "JP". The language part is
     * not checked.
     */
    public static boolean isJapanLang(Context context) {
        return context.getResources().getConfiguration().locale.getCountry().equals("JP");
    }

    /**
     * Turns each backslash-u escape with four hex digits into one character and copies everything
     * else unchanged. Null input returns null.
     */
    public static String decode(String unicodeStr) {
        if (unicodeStr == null) {
            return null;
        }
        StringBuffer retBuf = new StringBuffer();
        int maxLoop = unicodeStr.length();
        for (int i = 0; i < maxLoop; i++) {
            if (unicodeStr.charAt(i) == '\\') {
                // i < maxLoop - 5 guarantees that the four digits at i+2 to i+5 exist. A shorter
                // tail is copied literally.
                if ((i < maxLoop - 5)
                        && ((unicodeStr.charAt(i + 1) == 'u') || (unicodeStr.charAt(i + 1) == 'U'))) {
                    try {
                        retBuf.append((char) Integer.parseInt(unicodeStr.substring(i + 2, i + 6),
                                16));
                        i += 5;
                    } catch (NumberFormatException localNumberFormatException) {
                        // Invalid hex keeps the backslash, and the following characters are copied
                        // one by one on later iterations.
                        retBuf.append(unicodeStr.charAt(i));
                    }
                } else {
                    retBuf.append(unicodeStr.charAt(i));
                }
            } else {
                retBuf.append(unicodeStr.charAt(i));
            }
        }
        return retBuf.toString();
    }

    /**
     * Runs the catalogue check and, when it finishes, downloads the dictionaries the filter
     * accepts, without progress views. filter must be non-null. When the filter accepts none, no
     * update task starts and finish is never called.
     */
    public static void autoUpdate(final Context context,final ExtDictUpdateAsyncTask.ICloudDictFinish finish,final ExtDictUpdateAsyncTask.IExtDictFilter filter) {
        // here no need progressbar and textview, update dict silently
        ExtDictCheckAsyncTask check = new ExtDictCheckAsyncTask(context, new ExtDictCheckAsyncTask.IExtDictCheckFinish() {
            @Override
            public void finish() {
                // Runs on the UI thread after the check task, so the list already reflects the
                // server response.
                List<ExtendDictionary> list = ExtendDictUtils.getExtDictList(context);
                List<ExtendDictionary> tmplist = new ArrayList<>();
                for (ExtendDictionary ed : list) {
                    if (filter.isAdd(ed)) {
                        tmplist.add(ed);
                    }
                }

                int len = tmplist.size();
                if (len > 0) {
                    ExtDictUpdateAsyncTask update = new ExtDictUpdateAsyncTask(context, null, null,finish);
                    ExtendDictionary[] eds = tmplist.toArray(new ExtendDictionary[len]);
                    update.execute(eds);
                }
            }
        });
        check.execute();
    }

    /**
     * Copies oldpath to newpath and, when isDelete is set, deletes the source only after the copy
     * has finished. A missing source does nothing, and any error is swallowed, so callers must
     * check the target themselves.
     */
    public static void copyFile(String oldpath, String newpath, boolean isDelete) {
        try {
            int byteread = 0; // 读取的字节数
            File oldfile = new File(oldpath);
            if (oldfile.exists()) { // 文件存在时
                InputStream inStream = new FileInputStream(oldpath); // 读入原文件
                FileOutputStream fs = null;
                try {
                    fs = new FileOutputStream(newpath);
                    byte[] buffer = new byte[1024];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, byteread);
                    }
                } finally {
                    IoUtils.closeStream(inStream);
                    if (fs != null) fs.close();
                }
                if (isDelete) {
                    oldfile.delete();
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * False when either argument is empty or the file is missing. Otherwise the engine's fileMD5
     * of the file must equal md5 exactly, including letter case.
     */
    public static boolean checkMd5(String md5, String filepath) {
        boolean matched = false;
        if (!TextUtils.isEmpty(md5) && !TextUtils.isEmpty(filepath)) {
            File file = new File(filepath);
            if (file.exists()) {
                String tmpmd5 = BaiduImeEngine.fileMD5(file);
                matched = md5.equals(tmpmd5);
            }
        }
        return matched;
    }

    /**
     * True when every downloaded and selected dictionary matches its MD5, and it stops at the
     * first mismatch. Unselected or missing dictionaries are ignored, and an empty catalogue gives
     * true.
     */
    public static boolean isAllDictOK(Context context) {
        List<ExtendDictionary> list = ExtendDictUtils.getExtDictList(context);
        boolean allOk = true;
        for (ExtendDictionary ed : list) {
            if (ed.isDownload()&&ed.isSelected()) {
                String filepath = ExtendDictUtils.DICT_DIR + ed.getFilepath();
                boolean ok = ExtendDictUtils.checkMd5(ed.getMd5(), filepath);
                if (!ok) {
                    allOk = false;
                    break;
                }
            }
        }

        return allOk;
    }


}
