/*
 * Fetches the egg list from the server in the background and stores it for EggsData.
 * doInBackground does a GET and expects a JSON object with errno 0 and a data field that Gson can
 * read as a list of entries. It keeps entries that have a word and at least one icon, fetches each
 * kept icon into the image cache, saves the filtered list in preferences, and then asks EggsData
 * to rebuild its index. The task result is always null, and every error is printed and ignored.
 */
package jp.obdanor.simeji.egg;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
import org.json.JSONObject;

public class EggsRequestTask extends AsyncTask<String, Integer, String> {
    public static final String TAG = "EggsRequestTask";
    private static final String TEST_EGG_SERVER = "http://staging.example:8999/smallapp/egg/android/getEggList";
    private static final String RELEASE_EGG_SERVER = "http://api.example/smallapp/egg/android/getEggList";
    private static final String REQUEST_SERVER = RELEASE_EGG_SERVER;

    /**
     * Preference key written here and read by EggsData.initFileMap.
     */
    public static final String KEY_EGG_SERVER_DATA = "key_egg_server_data";

    /**
     * Any arguments passed to execute are ignored; the URL is fixed.
     */
    @Override
    protected String doInBackground(String... strings) {
        try {
            String content = sendGetRequest(REQUEST_SERVER);
            Logging.D(TAG, "EggsRequestTask:" + content);
            // Empty content covers both non-200 replies and network errors, since sendGetRequest
            // returns null for both.
            if (TextUtils.isEmpty(content)) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(content);
            if (jsonObject == null) {
                return null;
            }
            // getInt throws when errno is missing or not numeric, which lands in the catch and
            // skips saving.
            int code = jsonObject.getInt("errno");
            if (code == 0) {
                String data = jsonObject.getString("data");

                Gson gson = new Gson();
                List<EggServerData> tmpList = new ArrayList<>();
                if (!TextUtils.isEmpty(data) ) {
                    List<EggServerData> list = gson.fromJson(data, new TypeToken<List<EggServerData>>() {
                    }.getType());
                    if(list != null && list.size() > 0) {
                        for (EggServerData eggdata : list) {
                            // Entries without a word or without icons are dropped here, so
                            // EggsData only ever sees complete entries.
                            if (!TextUtils.isEmpty(eggdata.word) && eggdata.icon != null && eggdata.icon.size() > 0) {
                                tmpList.add(eggdata);
                                for (String imgurl : eggdata.icon) {
                                    // Icons are fetched before the list is saved so that the
                                    // rebuild finds them cached instead of fetching them again.
                                    EggsData.getInstance().loadServerIcons(imgurl);
                                }
                            }
                        }
                    }
                }
                // An errno of 0 with empty or unusable data still saves an empty list, which
                // clears every egg on the next rebuild.
                SimejiPreference.setObject(App.instance, KEY_EGG_SERVER_DATA, tmpList);
                EggsData.getInstance().initFileMap();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the body of a 200 response, or null for any other status, a missing entity or any
     * exception; the client is shut down in every case.
     */
    public String sendGetRequest(String urlPath) throws Exception {

        // 设置超时
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000); // 连接超时
        HttpConnectionParams.setSoTimeout(httpParams, 5000); // Socket 请求超时
        // Uses an 8192-byte socket buffer and follows redirects.
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        HttpClientParams.setRedirecting(httpParams, true);

        // 启动HTTP
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        String content = null;
        try {
            // GET方法
            HttpGet get = new HttpGet(urlPath);
            // Asks the server not to keep the connection alive, since the client handles only this
            // one request.
            get.setHeader("Connection", "close");

            HttpResponse httpResp = httpClient.execute(get);
            HttpEntity httpEntity = httpResp.getEntity();
            int statusCode = httpResp.getStatusLine().getStatusCode();
            if (statusCode == 200 && httpEntity != null) {
                content = EntityUtils.toString(httpEntity);
            } else {
                Logging.D(TAG, "sendGetRequest " + statusCode);
            }
            // Aborting after the body has been read releases the request's connection before the
            // manager shuts down.
            get.abort();

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            Logging.D(TAG, "sendGetRequest " + e.getMessage().toString());
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            Logging.D(TAG, "sendGetRequest " + e.getMessage().toString());
        } catch (IOException e) {
            e.printStackTrace();
            Logging.D(TAG, "sendGetRequest " + e.getMessage().toString());
        } catch (Exception e) {
            e.printStackTrace();
            Logging.D(TAG, "sendGetRequest " + e.getMessage().toString());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return content;
    }
}
