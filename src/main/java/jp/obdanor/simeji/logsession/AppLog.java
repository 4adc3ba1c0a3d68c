/*
 * Counts how often each package name is passed to updateData while logging is on, and turns the
 * counts into JSON for upload. updateData, getData and clear each lock the count map, so counting,
 * reading and clearing can come from different threads. The other getters supply the file,
 * preference keys and upload address that the log session uses.
 */
package jp.obdanor.simeji.logsession;

import android.content.Context;

import com.talrabex.android.input.riyu.util.BaiduSimeji;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts the apps the keyboard is opened in (by package name), for the log session.
 */
public class AppLog implements ILog {
    /** LogManager.clearLog and ExternalSignalReceiver use this same path and name. */
    private static final String FILE_APPLOG = "simeji.dat0";
    private static final String PATH_APPLOG = "/dat";
    private static final String URL = "https://stat.log-service.example/8864944855";
    private static final String KEY_APPLOGCONNECTIONERROR = "key_applogconnectionerror";
    private static final String KEY_APPLOGLASTDAY = "key_apploglastday";

    /**
     * Maps a package name to the number of times it was seen. HashMap order means the apps array
     * in getData has no fixed order.
     */
    private final Map<String, Integer> mData = new HashMap<String, Integer>();
    private final Context mContext;

    public AppLog(Context context) {
        mContext = context;
    }

    /**
     * {"version": versionCode, "apps": [{"app": package, "freq": "count"}, ...]}.
     */
    @Override
    public String getData() {
        JSONObject json = new JSONObject();
        try {
            json.put("version", BaiduSimeji.versionCode(mContext));
            JSONArray apps = new JSONArray();
            synchronized (mData) {
                for (Map.Entry<String, Integer> e : mData.entrySet()) {
                    JSONObject app = new JSONObject();
                    app.put("app", e.getKey());
                    // Counts are sent as strings, so three opens of one app give "freq": "3".
                    app.put("freq", String.valueOf(e.getValue()));
                    apps.put(app);
                }
            }
            json.put("apps", apps);
        } catch (JSONException e) {
            // On a JSON error, the object built so far is still returned.
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * data: the package name of the app the keyboard was opened in.
     */
    @Override
    public <D> void updateData(D data) {
        // Null data is dropped, and so is anything that arrives while logging is off; those uses
        // are never counted later.
        if (data == null || !isLogOn()) {
            return;
        }
        String app = data.toString();
        synchronized (mData) {
            Integer n = mData.get(app);
            // The first sighting stores 1, and each later one adds one.
            mData.put(app, n == null ? 1 : n + 1);
        }
    }

    @Override
    public File getLogFile() {
        return LogUtil.getFile(mContext, PATH_APPLOG, FILE_APPLOG);
    }

    @Override
    public void clear() {
        synchronized (mData) {
            mData.clear();
        }
    }

    @Override
    public String getLastUploadDayKey() {
        return KEY_APPLOGLASTDAY;
    }

    @Override
    public String getNetworkErrorTimeKey() {
        return KEY_APPLOGCONNECTIONERROR;
    }

    @Override
    public String getUploadUrl() {
        return URL;
    }

    /**
     * The user's log setting and the server's switch (set_logsession_server) must both be on.
     */
    @Override
    public boolean isLogOn() {
        // A null context means off. Both preferences are read on every call, so a change takes
        // effect with the next update.
        return mContext != null && SimejiPreference.getLogSessionSetting(mContext)
                && SimejiPreference.getBooleanPreference(mContext, "key_logsession_server", false);
    }
}
