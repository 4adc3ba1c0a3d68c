/*
 * Uploads user words to a remote endpoint in the background and reports the outcome with a toast.
 * doInBackground builds one GET URL for each WnnWord from its stroke and candidate, adding the
 * stored user id and the app version code. It sends each URL through sendGetRequest and counts the
 * replies whose body is exactly "OK". onPostExecute then runs on the UI thread with true when at
 * least one upload succeeded. It shows the multi-word or single-word success text, chosen by the
 * constructor flag, or the failure text otherwise.
 */
package com.talrabex.android.input.riyu.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.talrabex.android.input.riyu.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.co.cymera.openwnn.WnnWord;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class MinaUploadTask extends AsyncTask<WnnWord, Void, Boolean> {
    private static final String OK = "OK";
    private static final String TAG = "MinaUploadTask";
    private static final String URL = "https://upload.example/word?py=%s&word=%s&web=1&uid=%s&version=%d";
    private static final String RELEASE_URL = "https://upload.example/word?py=%s&word=%s&web=1&uid=%s&version=%d";
    private static final String TEST_URL = "https://10.252.83.11:8443/word?py=%s&word=%s&web=1&uid=%s&version=%d";
    /**
     * Set by the caller at construction; it only decides which success toast onPostExecute shows.
     */
    private boolean mIsMulti;
    private Context mContext;

    public MinaUploadTask(Context context, boolean isMulti) {
        mContext = context;
        mIsMulti = isMulti;
    }

    /**
     * Uploads run one after another and independently: a failure on one word is logged and the
     * loop moves on. So with three words where only the second returns "OK", count ends at 1 and
     * the result is true.
     */
    @Override
    protected Boolean doInBackground(WnnWord... params) {
        Logging.D(TAG, "doInBackground");
        
        // Read once before the loop, so every request in this batch carries the same uid and
        // version.
        String uuid = SimejiPreference.getUserId(mContext);
        int versionCode = BaiduSimeji.versionCode(mContext);

        String url = "";
        
        int count = 0;
        for (WnnWord wnnWord : params) {
            try {
                url = String.format(URL, URLEncoder.encode(wnnWord.stroke, "UTF-8"),
                        URLEncoder.encode(wnnWord.candidate, "UTF-8"), uuid, versionCode);
            } catch (UnsupportedEncodingException e) {
                Logging.E(e.toString());
            }
            // URLEncoder already turns spaces in stroke and candidate into '+', so this only
            // affects spaces elsewhere in the formatted string, such as in the user id.
            url = url.replace(" ", "%20");
            try {
                String getResponse = sendGetRequest(url);
                // A null response, from a non-200 status, a missing body or a caught error, never
                // equals "OK", so it is not counted.
                if (OK.equals(getResponse)) {
                    count += 1;
                }
            } catch (Exception e) {
                Logging.E(e.toString());
            }
        }
        return count == 0 ? false : true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            if (mIsMulti) {
                Toast.makeText(mContext, R.string.mina_toast_mutli_success, Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(mContext, R.string.mina_toast_success, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, R.string.mina_toast_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * 模拟Get请求,服务器端返回字符串
     */
    public String sendGetRequest(String requestUrl) throws Exception {
        // A new client is built for each call, with 5000 ms (5 s) limits on both connecting and
        // waiting for data. The finally block shuts its connection manager down, so nothing is
        // kept between requests.
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, 5000);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        HttpClientParams.setRedirecting(httpParams, true);

        HttpClient client = new DefaultHttpClient(httpParams);
        String result = null;
        try {
            HttpGet get = new HttpGet(requestUrl);
            get.setHeader("Connection", "close");
            HttpResponse response = client.execute(get);

            HttpEntity httpEntity = response.getEntity();
            // The body is returned only for status 200 with an entity; any other status leaves
            // result null and just logs the code.
            if (response.getStatusLine().getStatusCode() == 200 && httpEntity != null) {
                result = EntityUtils.toString(httpEntity);
            }else {
                Logging.D(TAG, "sendGetRequest " + response.getStatusLine().getStatusCode());
            }
            // Aborting releases the request's connection whether or not the body was read.
            get.abort();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            Logging.D(TAG, "sendGetRequest " + e.getMessage().toString());
        } catch (ConnectTimeoutException ce) {
            ce.printStackTrace();
            Logging.D(TAG, "sendGetRequest " + ce.getMessage().toString());
        } catch (IOException e) {
            e.printStackTrace();
            Logging.D(TAG, "sendGetRequest " + e.getMessage().toString());
        } catch (Exception ex) {
            ex.printStackTrace();
            Logging.D(TAG, "sendGetRequest " + ex.getMessage().toString());
        } finally {
            client.getConnectionManager().shutdown();
        }
        return result;
    }
}
