/*
 * Fetches one ad on a background executor using the stored category and session ids plus a browser
 * user agent, then passes the result to a listener on the main thread. The user agent is read once
 * from a WebView's settings and cached in a static field shared by every instance, with a fixed
 * fallback when none is available. When internet access is disabled, no request is made and the
 * listener receives null.
 */
package jp.obdanor.simeji.ad.ydn;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talrabex.android.input.riyu.util.BaiduSimeji;

import java.lang.reflect.Field;

import jp.obdanor.simeji.util.ThreadManager;

public class YdnDataRequestTask extends AsyncTask<Void, Void, YdnAdData> {

    private static final String DEFAULT_USER_AGENT = "Mozilla/5.0 (Linux; Android 4.4.4; SOL26 Build/23.0.C.0.350) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/33.0.0.0 Mobile Safari/537.36";

    private Context mContext;
    private static String userAgent;

    public YdnDataRequestTask(Context context, AsyncTaskListener asyncTaskListener) {
        mContext = context;
        mAsyncListener = asyncTaskListener;

        // Runs in the constructor, on the constructing thread, so the WebView is created there and
        // not inside doInBackground.
        initUserAgent(context);
    }

    private void initUserAgent(Context context) {
        // Only the first construction creates a WebView; later instances reuse the cached string.
        if (userAgent == null) {
            WebView wv = new WebView(context);
            WebSettings webSettings = wv.getSettings();
            if (webSettings != null) {
                userAgent = webSettings.getUserAgentString();
            }
            if (userAgent == null) {
                userAgent = DEFAULT_USER_AGENT;
            }
        }
    }

    @Override
    protected YdnAdData doInBackground(Void... params) {
        YdnAdData ydnAdData;
        if (BaiduSimeji.enableInternetAccess(mContext)) {
            String cid = YdnAdFacade.getInstance().getYdnCategoryId(mContext);
            String sid = YdnAdFacade.getInstance().getYdnSessionId(mContext);
            ydnAdData = YdnDataParser.getYdnAdData(cid, sid, userAgent);
        } else {
            ydnAdData = null;
        }
        return ydnAdData;
    }

    public void startExecute() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            executeOnExecutor(ThreadManager.bgThreadExecutor);
        }else{
            try {
                Field mWorkFieldKey = AsyncTask.class.getDeclaredField("sExecutor");
                mWorkFieldKey.setAccessible(true);
                mWorkFieldKey.set(this, ThreadManager.bgThreadExecutor);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            execute();
        }
    }

    @Override
    protected void onPostExecute(YdnAdData result) {
        // With no listener, the result is simply dropped.
        if (mAsyncListener != null){
            mAsyncListener.onPostExecute(result);
        }
    }

    private AsyncTaskListener mAsyncListener;

    /**
     * Receives the parsed ad, or null when offline, when the request fails or when no body comes
     * back.
     */
    public static interface AsyncTaskListener {
        void onPostExecute(YdnAdData ydnAdData);
    }
}
