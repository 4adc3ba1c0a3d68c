/*
 * Sends a word that triggered an egg to a remote endpoint as a POST form, on a new background
 * thread so the caller never waits on the network. sendReport wraps the word in EggReportRunnable
 * and starts the thread. run builds a UTF-8 form with the word, a fixed is_pro value, the app
 * version and the OS release, and posts it with 30-second timeouts. It then drains the response
 * and shuts the client down, and any failure is printed and swallowed, so callers get no result.
 */
package jp.obdanor.simeji.egg;

import android.os.Build;
import android.text.TextUtils;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.util.BaiduSimeji;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

public class EggReport {
    private static final String TEST_EGG_SERVER = "http://staging.example:8999/smallapp/egg/android/report";
    private static final String RELEASE_EGG_SERVER = "http://api.example/smallapp/egg/android/report";
    /**
     * Every report goes to the endpoint chosen here, so changing this one constant redirects all
     * reports.
     */
    private static final String REQUEST_SERVER = RELEASE_EGG_SERVER;

    /**
     * Each call starts its own thread with no pooling or de-duplication, so calling it twice for
     * the same word sends two reports.
     */
    public static void sendReport(String input) {
        new Thread(new EggReportRunnable(input)).start();
    }

    private static class EggReportRunnable implements Runnable {
        private String input;

        public EggReportRunnable(String input) {
            this.input = input;
        }

        @Override
        public void run() {
            // A null or empty word sends nothing.
            if (TextUtils.isEmpty(input)) {
                return;
            }
            try {
                DefaultHttpClient hc = new DefaultHttpClient();

                HttpPost httpost = new HttpPost(REQUEST_SERVER);
                List<NameValuePair> nvps = new ArrayList<>();
                nvps.add(new BasicNameValuePair("word", input));
                nvps.add(new BasicNameValuePair("is_pro", "0"));
                String version = BaiduSimeji.version(App.instance,"");
                nvps.add(new BasicNameValuePair("app_version", version));
                nvps.add(new BasicNameValuePair("system_version", Build.VERSION.RELEASE + ""));

                httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

                HttpConnectionParams.setConnectionTimeout(hc.getParams(), 30000);
                HttpConnectionParams.setSoTimeout(hc.getParams(), 30000);

                // The inner finally shuts the connection manager down whether execute succeeds or
                // throws; the outer catch then only prints the error.
                try {
                    HttpResponse response = hc.execute(httpost);
                    int status = response.getStatusLine().getStatusCode();
                    // Consuming the entity drains the response body before the connection manager
                    // is shut down.
                    if (response.getEntity() != null) {
                        response.getEntity().consumeContent();
                    }
                } finally {
                    hc.getConnectionManager().shutdown();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
