/*
 * Fetches the catalogue of downloadable extension dictionaries from the server on a background
 * thread. It passes the response to ExtendDictUtils.parserExtDictString, which stores each entry
 * in preferences. It then calls the optional IExtDictCheckFinish callback on the UI thread, which
 * ExtendDictUtils.autoUpdate uses to start the download task.
 */
package jp.obdanor.simeji.extdic;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.talrabex.android.input.riyu.util.SimejiPreference;

import jp.obdanor.simeji.util.WebTools;

public class ExtDictCheckAsyncTask extends AsyncTask<String, Integer, String> {

    private static final String TEST_DOMAIN = "https://203.0.113.11:8443/celldict?ol=1";
    private static final String RELEASE_DOMAIN = "https://cloud.ime.example/celldict?ol=1";
    private static final String DOMAIN = RELEASE_DOMAIN;
    private IExtDictCheckFinish finish;
    private Context mContext;

    public ExtDictCheckAsyncTask(Context context, IExtDictCheckFinish finish) {
        this.finish = finish;
        this.mContext = context;
    }

    @Override
    protected String doInBackground(String... params) {
        // The base URL already carries a query, so the app version is appended with '&'. Without a
        // context the request is sent without it.
        String url = DOMAIN;
        if (mContext != null) {
            url += "&version=" + SimejiPreference.getVersionCodeForApp(mContext);
        }

        String jsonStr = "";
        // Makes up to three attempts and stops at the first non-empty body. An empty result is
        // still handed on, and the parser ignores it.
        for (int i = 0; i < 3; i++) {
            jsonStr = WebTools.getHttpString(url);
            if (!TextUtils.isEmpty(jsonStr)) {
                break;
            }
        }
        ExtendDictUtils.parserExtDictString(mContext, jsonStr);
        return null;
    }


    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread after the parse has finished, so the callback sees the stored
        // catalogue.
        if (finish != null) {
            finish.finish();
        }
    }

    public interface IExtDictCheckFinish {
        public void finish();
    }
}
