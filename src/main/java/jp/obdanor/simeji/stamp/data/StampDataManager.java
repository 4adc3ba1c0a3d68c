/*
 * Keeps the keyboard's stamp (sticker) packs in step across three sources: an online catalogue
 * fetched over HTTP, a cached "recommend" list on external storage, and two content-provider
 * tables (STAMP for downloaded packs, CUSTOM for user images). One shared instance is
 * reference-counted through getInstance and release, and on first use it registers content
 * observers that reload each table into a JSONArray and push it to StampDataListener objects. A
 * pack download flows from downloadOnlineStamp through the HttpUtil callbacks into messages on
 * WeakHandler, which unpacks the zip, inserts the STAMP row and reports to StampDownloadListener
 * objects. Every load checks the files on disk, and rows whose files are missing are removed from
 * both disk and provider.
 */
package jp.obdanor.simeji.stamp.data;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.ExternalStrageUtil;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.obdanor.simeji.util.FileUtil;
import jp.obdanor.simeji.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StampDataManager implements HttpUtil.DownloadCallback {
    /**
     * Columns read from the STAMP table; the loaders look each one up by name with getColumnIndex,
     * so the index comments are not relied on.
     */
    private static final String[] STAMP_PROJECTION = {
            "_id",//0
            "TITLE",//1
            "SUB_TITLE",//2
            "DESC",//3
            "COUNT",//4
            "BANNER",//5
            "PACKAGE",//6
            "FORMAT",//7
            "PREFIX"//8
    };

    /**
     * Columns read from the CUSTOM table, where each row holds a path relative to the stamp
     * directory.
     */
    private static final String[] CUSTOM_PROJECTION = {
            "_id",//0
            "PATH"//1
    };

    /**
     * Told whether loadStampDataOnline produced a usable list; cancellation of the task also
     * counts as a failure.
     */
    public interface StampOnlineDataCallback {
        void loadSuccess();

        void loadFail();
    }

    /**
     * Progress events for pack downloads, keyed by the stamp id from the catalogue entry.
     */
    public interface StampDownloadListener {
        void onDownloadStart(int stampid);

        void onDownloadUpdate(int stampid, int percent);

        void onDownloadSuccess(int stampid);

        void onDownloadFailed(int stampid);
    }

    /**
     * Receives whole replacement arrays, not deltas; any of them can be null before its first
     * load.
     */
    public interface StampDataListener {
        void onOnlineDataChanged(JSONArray array);

        void onDownloadDataChanged(JSONArray array);

        void onCustomDataChanged(JSONArray array);
    }

    /**
     * Answer to findStampById; called with null when the network lookup fails.
     */
    public interface IFindStamp {
        void onFindStamp(JSONObject stamp);
    }

    /**
     * Runs on the looper of the thread that built the manager; it turns download callbacks into
     * list and listener updates, and it is also the handler the content observers post to.
     */
    private static class WeakHandler extends Handler {
        /**
         * The what codes of the messages; obj carries the download URL and, for progress, arg1
         * carries the percent.
         */
        public final static int MSG_DOWNLOAD_UPDATE = 0;
        public final static int MSG_DOWNLOAD_SUCCESS = 1;
        public final static int MSG_DOWNLOAD_FAIL = 2;

        /**
         * The context is held weakly; when it is gone, handleMessage drops the message.
         */
        private WeakReference<Context> mContext;
        /**
         * A strong link back to the manager; its maps, lists and resolver are read and changed
         * directly by handleMessage.
         */
        private StampDataManager mManager = null;

        public WeakHandler(Context context, StampDataManager manager) {
            mContext = new WeakReference<Context>(context);
            mManager = manager;
        }

        public Context getContext() {
            return mContext.get();
        }

        /**
         * Resolves each entry name canonically against destDir and throws if any entry lands
         * outside that folder, for example a name like "../x.png"; it reads the whole archive
         * before anything is extracted.
         */
        private static void checkZipEntries(File zipFile, File destDir) throws IOException {
            String destPath = destDir.getCanonicalPath();
            // The separator is added so that a sibling folder whose name merely begins with the
            // same text, such as "12" beside "123", does not pass the startsWith test.
            String destPrefix = destPath + File.separator;
            ZipFile zip = new ZipFile(zipFile);
            try {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String entryPath = new File(destDir, entry.getName()).getCanonicalPath();
                    if (!entryPath.equals(destPath) && !entryPath.startsWith(destPrefix)) {
                        throw new IOException("Zip entry outside target folder: " + entry.getName());
                    }
                }
            } finally {
                // The ZipFile is closed in finally so that the thrown IOException does not leave
                // the archive open.
                zip.close();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Context context = getContext();
            // The URL still holds the "&do=" timestamp suffix that downloadOnlineStamp appended.
            String url = (String) msg.obj;
            //split the url
            url = url.split("&do=")[0];
            // The lookup matches the stripped URL against the "package" field of the online list,
            // then of the recommend list; messages for URLs in neither list are ignored.
            JSONObject downloadData = mManager.findJSONObjectByUrl(url);
            if (downloadData != null) {
                // The id picks the target folder and is passed to every download listener, and -1
                // marks an entry without an id.
                int id = downloadData.optInt("id", -1);
                if (context == null || downloadData == null) {
                    return;
                }
                switch (msg.what) {
                    case MSG_DOWNLOAD_UPDATE:
                        // The stripped URL is the key, so isStampDownloading can test it against
                        // an entry's "package" value; the key only exists once the first progress
                        // message arrives.
                        mManager.mPercentMap.put(url, msg.arg1);
                        mManager.notifyDownloadProgressChanged(id, msg.arg1);
                        break;
                    case MSG_DOWNLOAD_SUCCESS:
                        // Cleared before unpacking, so the pack no longer counts as downloading
                        // even if unpacking fails.
                        mManager.mPercentMap.remove(url);
                        if (id != -1) {
                            Bundle data = msg.getData();
                            // Each pack gets its own folder named by its id, for example id 12
                            // unpacks into <stamp dir>/12.
                            File packDir = ExternalStrageUtil.createStampDir();
                            String zipFilePaht = data.getString("path");
                            // With no file path there is nothing to unpack; break skips both the
                            // row insert and every listener.
                            if (TextUtils.isEmpty(zipFilePaht)) {
                                break;
                            }
                            File zipFile = new File(zipFilePaht);
                            File stampDir = new File(packDir.getAbsolutePath() + File.separator + id);
                            FileUtil.ensurePathExist(stampDir.getAbsolutePath());
                            try {
                                // unpack, then flatten images out of any .bundle folder
                                checkZipEntries(zipFile, stampDir);
                                // Extraction only runs after checkZipEntries has accepted every
                                // entry name.
                                FileUtil.unZip(zipFile.getAbsolutePath(), stampDir.getAbsolutePath());
                                // Only the top level of the unpacked folder is examined; folders
                                // nested deeper are not walked.
                                File[] bundles = stampDir.listFiles();
                                for (File bundle : bundles) {
                                    // Archives made on macOS may carry a "__MACOSX" metadata
                                    // folder, which is removed so it does not sit among the
                                    // stamps.
                                    if ("__MACOSX".equals(bundle.getName())) {
                                        FileUtil.delete(bundle.getAbsolutePath());
                                    } else if (bundle.getName().endsWith(".bundle")) {
                                        // A top-level "*.bundle" folder is flattened: its images
                                        // move up into stampDir so that names like
                                        // "pack.bundle/001.png" end up as "<id>/001.png", the
                                        // layout loadDownloadData checks.
                                        File[] fs = bundle.listFiles(new FileFilter() {

                                            @Override
                                            public boolean accept(File pathname) {
                                                // The second test matches any name ending in "gif",
                                                // with or without a dot.
                                                return pathname.getName().endsWith(".png") || pathname.getName().endsWith("gif");
                                            }
                                        });
                                        for (File f : fs) {
                                            FileUtil.moveFileToPath(f, stampDir.getAbsolutePath());
                                        }
                                        FileUtil.delete(bundle.getAbsolutePath());
                                    }
                                }
                                // The archive is deleted once its contents are in place, so only
                                // the unpacked folder stays on storage.
                                FileUtil.delete(zipFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                                FileUtil.delete(zipFile);
                                mManager.notifyDownloadFailed(id);
                                break;
                            }
                        }
                        // The row is built from the catalogue entry with the same keys that
                        // loadDownloadData maps back, so a downloaded entry keeps the JSON shape
                        // of an online one.
                        Uri uri = Uri.parse("content://com.talrabex.android.input.riyu.stamp.provider/STAMP");
                        ContentValues values = new ContentValues();
                        values.put("_id", downloadData.optInt("id", -1));
                        values.put("TITLE", downloadData.optString("title"));
                        values.put("SUB_TITLE", downloadData.optString("subtitle"));
                        values.put("DESC", downloadData.optString("desc"));
                        values.put("COUNT", downloadData.optInt("stamp_count"));
                        values.put("FORMAT", downloadData.optString("format"));
                        values.put("BANNER", downloadData.optString("banner"));
                        values.put("PACKAGE", downloadData.optString("package"));
                        values.put("PREFIX", downloadData.optString("prefix"));
                        // Listeners hear of success before the insert; after onDestory the
                        // resolver is null and neither step happens.
                        if (mManager.mContentResolver != null) {
                            mManager.notifyDownloadSuccess(id);
                            // If the provider reports this change, mStampObserver reloads the
                            // table and listeners get the new download list.
                            mManager.mContentResolver.insert(uri, values);
                        }
                        break;
                    case MSG_DOWNLOAD_FAIL:
                        // A failed download clears its progress entry so isStampDownloading
                        // returns false again.
                        mManager.mPercentMap.remove(url);
                        mManager.notifyDownloadFailed(id);
                        break;
                }
            }
        }
    }

    /**
     * The single shared instance, created lazily in getInstance and dropped in release once the
     * reference count reaches zero.
     */
    private static StampDataManager sInstance;

    /**
     * Catalogue filtered to png and gif packs; it stays null until loadStampDataOnline succeeds.
     */
    private JSONArray mOnlineData;
    /**
     * Set only from the recommend.json file on storage, never straight from the network response.
     */
    private JSONArray mRecommendData;
    /**
     * Installed packs that passed the file check in loadDownloadData.
     */
    private JSONArray mDownloadedData;
    /**
     * Custom stamps whose image file still exists.
     */
    private JSONArray mCustomStampData;

    /**
     * Guards the one-time observer registration and first load in loadDataIfUnInitialized.
     */
    private boolean mInitialized;
    /**
     * The application's resolver; onDestory sets it to null, after which the loaders return early.
     */
    private ContentResolver mContentResolver;

    private StampOnlineDataCallback mCallback;

    /**
     * Both observers post to mHandler, so each reload runs on the handler's thread.
     */
    private final ContentObserver mStampObserver;
    private final ContentObserver mCustomObserver;

    /**
     * Each task is kept so that a new request or onDestory can cancel one still running.
     */
    private AsyncTask<Void, Void, JSONObject> mRecommendTask;
    private AsyncTask<Void, Void, JSONObject> mLoadTask;
    private AsyncTask<Void, Void, JSONObject> mLoadStampTask;

    private final List<StampDataListener> mListeners = new ArrayList<StampDataListener>();

    private final List<StampDownloadListener> mDownloadListeners = new ArrayList<StampDownloadListener>();

    private final Handler mHandler;

    /**
     * Counts getInstance calls not yet matched by release; the instance is torn down when it drops
     * to zero.
     */
    private static int mAutoCount = 0;

    /**
     * Download URL, without the "&do=" suffix, mapped to its last reported percent; only URLs that
     * have reported progress are present.
     */
    private final Map<String, Integer> mPercentMap = new HashMap<String, Integer>();

    /**
     * 8 × 60 × 60 × 1000 = 28,800,000 ms, the eight hours that must pass before the recommend list
     * is fetched again.
     */
    private static int DOWNLOAD_GAP = 8 * 60 * 60 * 1000;

    private StampDataManager(Context context) {
        // The application context is used so the manager does not keep the caller, such as an
        // activity, alive.
        mContentResolver = context.getApplicationContext().getContentResolver();

        // Handler's no-argument constructor binds to the calling thread's Looper and fails on a
        // thread without one, so the first getInstance must run on such a thread.
        mHandler = new WeakHandler(context.getApplicationContext(), this);

        mStampObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                loadDownloadData();
            }
        };
        mCustomObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                loadCustomData();
            }
        };
    }

    /**
     * Each call adds one reference that release must later remove; two getInstance calls followed
     * by one release leave the count at 1 and the instance alive.
     */
    public static StampDataManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (StampDataManager.class) {
                if (sInstance == null) {
                    sInstance = new StampDataManager(context);
                    // The count restarts at zero for a fresh instance and is then raised to 1
                    // below.
                    mAutoCount = 0;
                }
            }
        }

        mAutoCount++;

        // Called on every getInstance, but it only acts the first time, when the instance is new.
        sInstance.loadDataIfUnInitialized();

        return sInstance;
    }

    /**
     * When the count reaches zero the instance is destroyed and cleared, and the next getInstance
     * builds a new one.
     */
    public static void release() {
        mAutoCount--;

        if (mAutoCount == 0 && sInstance != null) {
            sInstance.onDestory();
            sInstance = null;
        }
    }

    /**
     * Registers each observer before the first load, so a change to a table during the initial
     * query still triggers a later reload.
     */
    private void loadDataIfUnInitialized() {
        if (!mInitialized) {
            Uri uri = Uri.parse("content://com.talrabex.android.input.riyu.stamp.provider/STAMP");
            // The second argument true makes the observer also fire for URIs below STAMP, such as
            // a single row with an id appended.
            mContentResolver.registerContentObserver(uri, true, mStampObserver);
            loadDownloadData();

            uri = Uri.parse("content://com.talrabex.android.input.riyu.stamp.provider/CUSTOM");
            mContentResolver.registerContentObserver(uri, true, mCustomObserver);
            loadCustomData();

            mInitialized = true;
        }
    }

    /**
     * Reads CUSTOM newest id first, keeps rows whose path names an existing file under the stamp
     * directory, and deletes the rest.
     */
    private void loadCustomData() {
        if (mContentResolver == null) {
            return;
        }
        Uri uri = Uri.parse("content://com.talrabex.android.input.riyu.stamp.provider/CUSTOM");
        // A null cursor skips the rebuild; mCustomStampData keeps its old value but listeners are
        // still notified.
        Cursor c = mContentResolver.query(uri, CUSTOM_PROJECTION, null, null, "_id DESC");
        if (c != null) {
            int idIndex = c.getColumnIndex("_id");
            int keyIndex = c.getColumnIndex("PATH");
            JSONArray customStampData = new JSONArray();
            JSONArray deletedStampData = new JSONArray();
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                JSONObject data = new JSONObject();
                try {
                    int id = c.getInt(idIndex);
                    data.put("id", id);
                    boolean needDelete = false;
                    File packDir = ExternalStrageUtil.createStampDir();
                    String stampPath = c.getString(keyIndex);
                    // An empty path marks the row for deletion.
                    if (TextUtils.isEmpty(stampPath)) {
                        needDelete = true;
                    }

                    // The stored path is resolved against the stamp directory; a missing file
                    // marks the row for deletion.
                    File stampFile = new File(packDir, stampPath);
                    if (!stampFile.exists()) {
                        needDelete = true;
                    }

                    data.put("path", stampPath);

                    if (needDelete) {
                        deletedStampData.put(data);
                    } else {
                        customStampData.put(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The array is replaced whole, never changed in place, so arrays handed out earlier
            // are not altered by a reload.
            mCustomStampData = customStampData;
            c.close();
            // The delete pass runs after the cursor is closed; if it changes the table, the
            // observer starts another load, which then finds only the surviving rows.
            if (deletedStampData.length() > 0) {
                deleteCustomStamp(deletedStampData);
            }
        }
        // Listeners are notified even when the query returned no cursor.
        notifyCustomDataChanged();
    }

    /**
     * Rebuilds the installed list from STAMP, newest id first, and drops any pack whose files on
     * disk are incomplete.
     */
    private void loadDownloadData() {
        if (mContentResolver == null) {
            return;
        }
        Uri uri = Uri.parse("content://com.talrabex.android.input.riyu.stamp.provider/STAMP");
        // A null cursor leaves mDownloadedData as it was, but listeners are still notified.
        Cursor c = mContentResolver.query(uri, STAMP_PROJECTION, null, null, "_id DESC");
        if (c != null) {
            int idIndex = c.getColumnIndex("_id");
            int titleIndex = c.getColumnIndex("TITLE");
            int subtitleIndex = c.getColumnIndex("SUB_TITLE");
            int descIndex = c.getColumnIndex("DESC");
            int countIndex = c.getColumnIndex("COUNT");
            int formatIndex = c.getColumnIndex("FORMAT");
            int bannerIndex = c.getColumnIndex("BANNER");
            int packageIndex = c.getColumnIndex("PACKAGE");
            int prefixIndex = c.getColumnIndex("PREFIX");
            JSONArray downloadData = new JSONArray();
            JSONArray deletedData = new JSONArray();
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                JSONObject data = new JSONObject();
                try {
                    boolean needDelete = false;
                    String format = c.getString(formatIndex);
                    // Only png and gif packs are kept; any other format marks the row for
                    // deletion.
                    if (!"png".equals(format) && !"gif".equals(format)) {
                        needDelete = true;
                    }
                    int count = c.getInt(countIndex);
                    data.put("format", format);
                    data.put("id", c.getInt(idIndex));
                    File packDir = ExternalStrageUtil.createStampDir();
                    // The pack's folder is the stamp directory plus the id, the same place
                    // handleMessage unpacks into.
                    File stampDir = new File(packDir, String.valueOf(c.getInt(idIndex)));
                    if (stampDir.exists() && stampDir.isDirectory()) {
                        boolean fileExists = true;
                        // Every numbered image must exist, for example COUNT 3 with format png
                        // needs 001.png, 002.png and 003.png; the first one missing stops the
                        // loop.
                        for (int i = 0; i < count; i++) {
                            // %03d pads to three digits, so stamp 7 is "007" and stamp 120 is
                            // "120".
                            File singleStamp = new File(stampDir, String.format("%03d.%s", (i + 1), format));
                            if (!singleStamp.exists() || !singleStamp.isFile()) {
                                fileExists = false;
                                break;
                            }
                        }
                        if (!fileExists) {
                            needDelete = true;
                        }
                        // Besides the numbered images, a pack must hold main_app.png and
                        // main_kb.png, both as png whatever the pack format.
                        File mainApp = new File(stampDir, "main_app.png");
                        if (!mainApp.exists() || !mainApp.isFile()) {
                            needDelete = true;
                        }
                        File mainKb = new File(stampDir, "main_kb.png");
                        if (!mainKb.exists() || !mainKb.isFile()) {
                            needDelete = true;
                        }
                    } else {
                        needDelete = true;
                    }
                    // Rejected rows get the full set of fields as well; deleteOnlineStamp only
                    // reads their ids.
                    data.put("title", c.getString(titleIndex));
                    data.put("subtitle", c.getString(subtitleIndex));
                    data.put("desc", c.getString(descIndex));
                    data.put("stamp_count", count);
                    data.put("banner", c.getString(bannerIndex));
                    data.put("package", c.getString(packageIndex));
                    data.put("prefix", c.getString(prefixIndex));
                    if (needDelete) {
                        deletedData.put(data);
                    } else {
                        downloadData.put(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            mDownloadedData = downloadData;
            c.close();
            // Called even when deletedData is empty; for each listed id it removes the folder and
            // the row.
            deleteOnlineStamp(deletedData);
        }
        notifyDownloadDataChanged();
    }

    /**
     * May return null before the first load or after a query that gave no cursor.
     */
    public JSONArray getDownloadedData() {
        return mDownloadedData;
    }

    public JSONArray getCustomData() {
        return mCustomStampData;
    }

    /**
     * Starts a new catalogue fetch on an AsyncTask and cancels one still running; the result goes
     * to mCallback and then to the data listeners.
     */
    public void loadStampDataOnline() {
        if (mLoadTask != null && mLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
            mLoadTask.cancel(true);
        }
        mLoadTask = new AsyncTask<Void, Void, JSONObject>() {
            private static final String URL_DEBUG = "http://dev-server.example:8999/smallapp/stamp/android/getStampList";
            private static final String URL_RELEASE = "https://api-server.example/smallapp/stamp/android/getStampList";
            private static final String URL = URL_RELEASE;

            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    // is_top=0 asks for the general list; the recommend fetch sends is_top=1 to
                    // the same endpoint.
                    String url = URL + "?app_version=" + SimejiPreference.getVersionCode(App.instance) + "&system_version=" + Build.VERSION.SDK_INT + "&is_top=0";
                    String result = HttpUtil.doHttpGet(url);
                    if (result == null) {
                        return null;
                    }
                    JSONObject resultJSON = new JSONObject(result);
                    // A response counts only when errno is 0; a missing errno reads as -1, and any
                    // other value gives null, which leads to loadFail.
                    if (resultJSON.optInt("errno", -1) == 0) {
                        return resultJSON;
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            // Runs on the main thread; a JSONException here reaches neither loadSuccess nor
            // loadFail.
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null) {
                    try {
                        JSONArray dataArray = result.getJSONArray("data");
                        JSONArray singleArray = new JSONArray();
                        // Only entries whose format is png or gif are kept, the same rule
                        // loadDownloadData applies to installed packs.
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject obj = dataArray.getJSONObject(i);
                            String format = obj.optString("format");
                            if ("png".equals(format)) {
                                singleArray.put(obj);
                            }else if("gif".equals(format)){
                            	singleArray.put(obj);
                            }
                        }
                        // mOnlineData is replaced before the callback and listeners run, so they
                        // can read it through the manager.
                        mOnlineData = singleArray;
                        if (mCallback != null) {
                            mCallback.loadSuccess();
                        }
                        notifyOnlineDataChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (mCallback != null) {
                        mCallback.loadFail();
                    }
                }
            }

            // A fetch cut short by a newer call or by onDestory reports loadFail.
            protected void onCancelled() {
                super.onCancelled();
                if (mCallback != null) {
                    mCallback.loadFail();
                }
            }
        };
        mLoadTask.execute();
    }

    /**
     * Returns the cached list from recommend.json at once, which may be null, and at most every
     * eight hours starts a refresh in the background.
     */
    public JSONArray loadStampDataRecommend() {
        JSONArray recommendData = null;
        if (mRecommendTask != null && mRecommendTask.getStatus() != AsyncTask.Status.FINISHED) {
            mRecommendTask.cancel(true);
        }

        // The cache file sits in the stamp directory next to the unpacked packs.
        File file = new File(ExternalStrageUtil.createStampDir(), "recommend.json");
        String data = FileUtil.read(file.getAbsolutePath());
        // If the file cannot be read or parsed, mRecommendData keeps its old value and null is
        // returned.
        if (data != null) {
            try {
                recommendData = new JSONArray(data);
                mRecommendData = recommendData;
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        // A refresh writes the file and timestamp only; the new list reaches mRecommendData on a
        // later call, when it is read back.
        if (checkNeedDownloadRecommend()) {
            mRecommendTask = new AsyncTask<Void, Void, JSONObject>() {
                private static final String URL_DEBUG = "http://dev-server.example:8999/smallapp/stamp/android/getStampList";
                private static final String URL_RELEASE = "https://api-server.example/smallapp/stamp/android/getStampList";
                private static final String URL = URL_RELEASE;

                @Override
                protected JSONObject doInBackground(Void... params) {
                    try {
                        // is_top=1 selects the recommended entries.
                        String url = URL + "?app_version=" + SimejiPreference.getVersionCode(App.instance) + "&system_version=" + Build.VERSION.SDK_INT + "&is_top=1";
                        String result = HttpUtil.doHttpGet(url);
                        if (result == null) {
                            return null;
                        }
                        JSONObject resultJSON = new JSONObject(result);
                        if (resultJSON.optInt("errno", -1) == 0) {
                            return resultJSON;
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    super.onPostExecute(result);
                    if (result != null) {
                        try {
                            JSONArray dataArray = result.getJSONArray("data");
                            JSONArray singleArray = new JSONArray();
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject obj = dataArray.getJSONObject(i);
                                String format = obj.optString("format");
                                if ("png".equals(format)) {
                                    singleArray.put(obj);
                                }else if("gif".equals(format)){
                                	singleArray.put(obj);
                                }
                            }
                            // The same png and gif filter as the catalogue fetch is applied before
                            // the list is written to the cache file.
                            FileUtil.saveText(singleArray.toString(), new File(ExternalStrageUtil.createStampDir(), "recommend.json").getAbsolutePath());
                            // The time is saved only after a successful parse, so a failed fetch
                            // is tried again on the next call.
                            SimejiPreference.save(App.instance, "key_download_stamp_recommend", System.currentTimeMillis());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            mRecommendTask.execute();
        }
        return recommendData;
    }

    /**
     * With no saved time the default 0 makes the gap huge, so the first call always fetches.
     */
    private boolean checkNeedDownloadRecommend() {
        long last = SimejiPreference.getLongPreference(App.instance, "key_download_stamp_recommend", 0L);
        return System.currentTimeMillis() - last >= DOWNLOAD_GAP;
    }

    /**
     * Undoes what loadDataIfUnInitialized and the fetches started; release calls it when the last
     * reference goes.
     */
    public void onDestory() {
        if (mContentResolver != null) {
            mContentResolver.unregisterContentObserver(mStampObserver);
            mContentResolver.unregisterContentObserver(mCustomObserver);
            // Nulling the resolver turns later loads and the STAMP insert in handleMessage into
            // no-ops.
            mContentResolver = null;
        }
        // Data listeners are cleared, but download listeners stay registered.
        mListeners.clear();
        if (mLoadTask != null && mLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
            mLoadTask.cancel(true);
        }
        if (mRecommendTask != null && mRecommendTask.getStatus() != AsyncTask.Status.FINISHED) {
            mRecommendTask.cancel(true);
        }
        if (mLoadStampTask != null && mLoadStampTask.getStatus() != AsyncTask.Status.FINISHED) {
            mLoadStampTask.cancel(true);
        }
    }

    //////////////////////////////////////////////
    //
    //  notification center
    //
    //////////////////////////////////////////////

    public void registerDataListener(StampDataListener listener) {
        // A new listener gets the three current arrays at once, custom first, and any of them may
        // still be null.
        mListeners.add(listener);
        listener.onCustomDataChanged(mCustomStampData);
        listener.onDownloadDataChanged(mDownloadedData);
        listener.onOnlineDataChanged(mOnlineData);
    }

    /**
     * Listeners are kept in an ArrayList, so a listener added twice gets each event twice and is
     * removed one copy at a time.
     */
    public void unregisterDataListener(StampDataListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Each notify method hands the same array object to every listener.
     */
    public void notifyOnlineDataChanged() {
        for (StampDataListener listener : mListeners) {
            listener.onOnlineDataChanged(mOnlineData);
        }
    }

    public void notifyCustomDataChanged() {
        for (StampDataListener listener : mListeners) {
            listener.onCustomDataChanged(mCustomStampData);
        }
    }

    public void notifyDownloadDataChanged() {
        for (StampDataListener listener : mListeners) {
            listener.onDownloadDataChanged(mDownloadedData);
        }
    }

    ///////////////////////////////////////////
    //
    //  custom stamp
    //
    ///////////////////////////////////////////

    public void saveCustomStamp(String path) {
        // Only PATH is stored; it should be relative to the stamp directory, because
        // loadCustomData resolves it against that folder.
        Uri uri = Uri.parse("content://com.talrabex.android.input.riyu.stamp.provider/CUSTOM");
        ContentValues values = new ContentValues();
        values.put("PATH", path);
        mContentResolver.insert(uri, values);
    }

    /**
     * Deletes the image file and then the row for one custom stamp; an object with no id or a
     * negative id changes nothing.
     */
    public void deleteCustomStamp(JSONObject object) {
        if (object != null) {
            int id = object.optInt("id", -1);
            String path = object.optString("path");
            if (id >= 0) {
                File deleteFile = new File(ExternalStrageUtil.createStampDir(), path);
                FileUtil.delete(deleteFile.getAbsolutePath());
                Uri uri = Uri.parse("content://com.talrabex.android.input.riyu.stamp.provider/CUSTOM");
                // The row URI is CUSTOM with the id appended, for example id 4 gives
                // ".../CUSTOM/4".
                mContentResolver.delete(ContentUris.withAppendedId(uri, id), null, null);
            }
        }
    }

    /**
     * Deletes files one by one, then all rows in one applyBatch call on the provider's authority.
     */
    public void deleteCustomStamp(JSONArray array) {
        if (array != null) {
            Uri uri = Uri.parse("content://com.talrabex.android.input.riyu.stamp.provider/CUSTOM");
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject object = array.getJSONObject(i);
                    int id = object.optInt("id", -1);
                    String path = object.optString("path");
                    // A negative id ends the whole call, so applyBatch is not reached and no rows
                    // are removed.
                    if (id < 0) {
                        return;
                    }
                    File deleteFile = new File(ExternalStrageUtil.createStampDir(), path);
                    FileUtil.delete(deleteFile.getAbsolutePath());
                    ContentProviderOperation operation = ContentProviderOperation.newDelete(ContentUris.withAppendedId(uri, id)).build();
                    operations.add(operation);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                // The batch is applied even when it is empty.
                mContentResolver.applyBatch("com.talrabex.android.input.riyu.stamp.provider", operations);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    ///////////////////////////////////////////
    //
    //  download stamp
    //
    ///////////////////////////////////////////

    public void downloadOnlineStamp(JSONObject object) {
        // Without usable external storage the user sees a toast and no download starts.
        if (!ExternalStrageUtil.enableExternalStorage()) {
            Toast.makeText(App.instance, R.string.stamp_no_sdcard, Toast.LENGTH_SHORT).show();
        } else {
            String downloadUrl = object.optString("package");
            int id = object.optInt("id", -1);
            // A pack needs both a package URL and an id, otherwise the call does nothing.
            if (!TextUtils.isEmpty(downloadUrl) && id != -1) {
                File packDir = ExternalStrageUtil.createStampDir();
                // id and the time are added as numbers before the string join, so id 5 at time
                // 1000 gives "1005.zip".
                File toFile = new File(packDir, id + System.currentTimeMillis() + ".zip");
                // the "&do=" suffix is stripped again when the download result is handled
                downloadUrl += "&do=" + System.currentTimeMillis();
                // The manager is the download callback, so progress and the result come back
                // through onPercentUpdate, onDownloadSuccess and onDownloadFailed.
                HttpUtil.asyncDownloadFile(downloadUrl, toFile.getAbsolutePath(), this);
                // Listeners hear of the start right after the request is handed to HttpUtil.
                notifyDownloadStart(id);
            }
        }
    }

    /**
     * Removes each pack's folder and then its STAMP row in one batch; loadDownloadData uses it to
     * drop packs that fail the file check.
     */
    public void deleteOnlineStamp(JSONArray array) {
        if (array != null) {
            Uri uri = Uri.parse("content://com.talrabex.android.input.riyu.stamp.provider/STAMP");
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (int i = 0; i < array.length(); i++) {
                try {
                    int id = array.getJSONObject(i).optInt("id", -1);
                    // A negative id returns at once and skips the batch.
                    if (id < 0) {
                        return;
                    }
                    // The folder is the stamp directory plus the id, matching where handleMessage
                    // unpacked the pack.
                    File stampDir = new File(ExternalStrageUtil.createStampDir().getAbsoluteFile() + File.separator + String.valueOf(id) + File.separator);
                    FileUtil.delete(stampDir.getAbsolutePath());
                    ContentProviderOperation operation = ContentProviderOperation.newDelete(ContentUris.withAppendedId(uri, id)).build();
                    operations.add(operation);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                mContentResolver.applyBatch("com.talrabex.android.input.riyu.stamp.provider", operations);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only one online-data callback is held; setting a new one replaces the old, and null turns
     * the callbacks off.
     */
    public void setOnlineDataCallback(StampOnlineDataCallback callback) {
        mCallback = callback;
    }

    public void registerStampDownloadListener(StampDownloadListener listener) {
        mDownloadListeners.add(listener);
    }

    public void unregisterStampDownloadListener(StampDownloadListener listener) {
        mDownloadListeners.remove(listener);
    }

    /**
     * The notify methods run on the handler's thread, because they are only reached from
     * handleMessage or from downloadOnlineStamp.
     */
    private void notifyDownloadProgressChanged(int stampId, int progress) {
        for (StampDownloadListener listener : mDownloadListeners) {
            listener.onDownloadUpdate(stampId, progress);
        }
    }

    private void notifyDownloadFailed(int stampId) {
        // A toast is shown on every failure, whether or not any listener is registered.
        Toast.makeText(App.instance, R.string.stamp_download_failed, Toast.LENGTH_SHORT).show();
        for (StampDownloadListener listener : mDownloadListeners) {
            listener.onDownloadFailed(stampId);
        }
    }

    private void notifyDownloadSuccess(int stampId) {
        for (StampDownloadListener listener : mDownloadListeners) {
            listener.onDownloadSuccess(stampId);
        }
    }

    private void notifyDownloadStart(int stampId) {
        for (StampDownloadListener listener : mDownloadListeners) {
            listener.onDownloadStart(stampId);
        }
    }

    /**
     * May be called off the main thread, so the percent is forwarded as a message for
     * handleMessage.
     */
    @Override
    public void onPercentUpdate(String url, int percent) {
        Message msg = mHandler.obtainMessage(WeakHandler.MSG_DOWNLOAD_UPDATE, percent, 0, url);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onDownloadSuccess(String url, String path) {
        // Every queued progress message is dropped, for any URL, so none can arrive after the
        // result and put the URL back into mPercentMap.
        mHandler.removeMessages(WeakHandler.MSG_DOWNLOAD_UPDATE);
        Message msg = mHandler.obtainMessage(WeakHandler.MSG_DOWNLOAD_SUCCESS, 0, 0, url);
        Bundle data = new Bundle();
        data.putString("path", path);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onDownloadFailed(String url, String path) {
        // The path is passed on, but the fail branch of handleMessage does not read it.
        mHandler.removeMessages(WeakHandler.MSG_DOWNLOAD_UPDATE);
        Message msg = mHandler.obtainMessage(WeakHandler.MSG_DOWNLOAD_FAIL, 0, 0, url);
        Bundle data = new Bundle();
        data.putString("path", path);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /**
     * Returns the first entry, from the online list and then the recommend list, whose "package"
     * equals the given URL, or null.
     */
    private JSONObject findJSONObjectByUrl(String url) {
        JSONObject downloadData = null;
        if (mOnlineData != null) {
            for (int i = 0; i < mOnlineData.length(); i++) {
                try {
                    downloadData = mOnlineData.getJSONObject(i);
                    if (downloadData.opt("package").equals(url)) {
                        return downloadData;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The recommend list is searched too, so downloads started from it are also matched.
        if (mRecommendData != null) {
            for (int i = 0; i < mRecommendData.length(); i++) {
                try {
                    downloadData = mRecommendData.getJSONObject(i);
                    if (downloadData.opt("package").equals(url)) {
                        return downloadData;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Checks ids against the installed list, which loadDownloadData refreshes after each STAMP
     * change.
     */
    public boolean isStampDownloaded(int stampId) {
        for (int i = 0; i < mDownloadedData.length(); i++) {
            try {
                JSONObject downloadData = mDownloadedData.getJSONObject(i);
                if (downloadData.optInt("id", -1) == stampId) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * True once a catalogue fetch has succeeded in this instance.
     */
    public boolean isOnlineDataAvailable() {
        return mOnlineData != null;
    }

    /**
     * Looks for the id in the online list, then the recommend list, then the installed list,
     * calling back at once on a match; otherwise it fetches that one stamp from the server.
     */
    public void findStampById(final int id, final IFindStamp callback) {
        if (mOnlineData != null) {
            for (int i = 0; i < mOnlineData.length(); i++) {
                try {
                    JSONObject stamp = mOnlineData.getJSONObject(i);
                    if (stamp.optInt("id", -1) == id) {
                        callback.onFindStamp(stamp);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (mRecommendData != null) {
            for (int i = 0; i < mRecommendData.length(); i++) {
                try {
                    JSONObject stamp = mRecommendData.getJSONObject(i);
                    if (stamp.optInt("id", -1) == id) {
                        callback.onFindStamp(stamp);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (mDownloadedData != null) {
            for (int i = 0; i < mDownloadedData.length(); i++) {
                try {
                    JSONObject stamp = mDownloadedData.getJSONObject(i);
                    if (stamp.optInt("id", -1) == id) {
                        callback.onFindStamp(stamp);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Cancelling an older lookup means its callback is never called, because a cancelled
        // AsyncTask runs onCancelled, not onPostExecute.
        if (mLoadStampTask != null && mLoadStampTask.getStatus() != AsyncTask.Status.FINISHED) {
            mLoadStampTask.cancel(true);
        }
        mLoadStampTask = new AsyncTask<Void, Void, JSONObject>() {
            private static final String URL_DEBUG = "http://dev-server.example:8999/smallapp/stamp/android/getStamp";
            private static final String URL_RELEASE = "http://api-server.example/smallapp/stamp/android/getStamp";
            private static final String URL = URL_RELEASE;

            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    // The id is the only stamp-specific parameter in the request.
                    String url = URL + "?app_version=" + SimejiPreference.getVersionCode(App.instance) + "&system_version=" + Build.VERSION.SDK_INT + "&id=" + id;
                    String result = HttpUtil.doHttpGet(url);
                    if (result == null) {
                        return null;
                    }
                    JSONObject resultJSON = new JSONObject(result);
                    if (resultJSON.optInt("errno", -1) == 0) {
                        return resultJSON;
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null) {
                    // The callback gets the "data" object, which is null if the response has no
                    // such object.
                    JSONObject data = result.optJSONObject("data");
                    callback.onFindStamp(data);
                } else {
                    callback.onFindStamp(null);
                }
            }
        };
        mLoadStampTask.execute();
    }

    /**
     * True only between the first progress update and the success or failure message for that
     * pack's package URL.
     */
    public boolean isStampDownloading(JSONObject object) {
        if (object == null) {
            return false;
        }
        String url = object.optString("package");
        // The "package" value must equal the stripped URL used as the map key, which holds because
        // downloadOnlineStamp only appends the "&do=" suffix that handleMessage removes.
        return mPercentMap.containsKey(url);
    }
}
