/*
 * Fetches a URL's body as one string, through one of two paths. The first is a lazily built shared
 * Apache HttpClient doing a plain GET. The second is HttpsURLConnection with the platform hostname
 * verifier. Both read the response line by line and join the lines with no separator ("a\nb"
 * becomes "ab"). Both add connect and read timeouts to user-log counters 639 and 640 and return
 * null on any caught failure. Debug output through log() is switched off at class load according
 * to how many dots the app version name contains.
 */
package jp.obdanor.simeji.util;

import android.util.Log;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.UserLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@Deprecated
public class WebTools {

    private static final String TAG = "WebTools";
    /**
     * Set once in the static block; while true, log() drops every message.
     */
    private static boolean sLogDisabled;

    static {
        int version_counnt = countStr(App.sVersionName, ".");
        if (version_counnt == 1 || version_counnt == 2) {
            sLogDisabled = true;
        } else {
            sLogDisabled = false;
        }
    }
    
    /**
     * Built on first use by getHttpClient and then reused for every request.
     */
    private static HttpClient sHttpClient = null;

    /**
     * Synchronized so concurrent first calls create only one client. Its params get 5 s connect
     * and socket timeouts, a 1 s wait for a pooled connection, no stale check, an 8 KB socket
     * buffer and no redirect following.
     */
    private synchronized static HttpClient getHttpClient() {

        if (sHttpClient == null) {
            HttpParams params = new BasicHttpParams();
            sHttpClient = SimejiHttpClient.getNewHttpClient(params);

            // 设置连接超时和 Socket 超时
            HttpConnectionParams.setConnectionTimeout(params, 5000);
            HttpConnectionParams.setSoTimeout(params, 5000);
            HttpConnectionParams.setStaleCheckingEnabled(params, false);
            HttpConnectionParams.setSocketBufferSize(params, 8192);
            ConnManagerParams.setTimeout(params, 1000);
            HttpClientParams.setRedirecting(params, false);
        }
        return sHttpClient;
    }

    /**
     * Sends a keep-alive GET and returns the body without line breaks, or null after any caught
     * exception; connect and read timeouts bump counters 639 and 640 first.
     */
    @Deprecated
    public static String getHttpString(String url) {

        HttpClient httpclient = getHttpClient();
        InputStream tInputStream = null;
        HttpResponse response;
        HttpEntity entity;
        log(TAG, "++++++++++++++++++++start++++++++++++++++++++");
        log(TAG, "url = " + url);
        long start = System.nanoTime();
        try {
            HttpGet httpget = new HttpGet(url);
            httpget.setHeader("Connection", "Keep-Alive");

            response = httpclient.execute(httpget);
            entity = response.getEntity();
            log(TAG, "----------------------------------------");
            log(TAG, response.getStatusLine().toString());
            if (entity != null) {
                log(TAG, "Response content length: " + entity.getContentLength());
            }
            // Elapsed nanoseconds divided by 1,000,000 gives milliseconds, e.g. 250,000,000 ns
            // logs 250.
            long time = System.nanoTime() - start;
            log(TAG, "time = " + time / 1000000);
            log(TAG, "++++++++++++++++++++end++++++++++++++++++++");

            tInputStream = entity.getContent();

            BufferedReader tBufferedReader = new BufferedReader(new InputStreamReader(tInputStream));
            StringBuffer tStringBuffer = new StringBuffer();
            String sTempOneLine = new String("");
            while ((sTempOneLine = tBufferedReader.readLine()) != null) {
                tStringBuffer.append(sTempOneLine);
            }
            tBufferedReader.close();
            httpget.abort();
            return tStringBuffer.toString();
        } catch (ConnectTimeoutException e) {
            UserLog.addCount(639);
        } catch (SocketTimeoutException e) {
            UserLog.addCount(640);
        } catch (Exception e) {
            e.printStackTrace();
            log(TAG, "Exception: " + e.getMessage());
        } finally {
            if (tInputStream != null) {
                try {
                    tInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs on every outcome, so the shared client closes connections idle for more than
            // ten minutes.
            httpclient.getConnectionManager().closeIdleConnections(600, TimeUnit.SECONDS);
        }

        return null;
    }

    /**
     * Defers each check to the platform default verifier, so hostnames are judged as
     * HttpsURLConnection would by default.
     */
    final static HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * The cast to HttpsURLConnection throws for a non-HTTPS URL, and the generic catch turns that
     * into null. Connect and read timeouts are 10 s. Even a java.lang.Error is caught and ends in
     * null.
     */
    @Deprecated
    public static String getHttpsStringWithDefaultVerification(String url) {
        BufferedReader bufferedReader = null;
        HttpsURLConnection conn = null;
        try {
            URL clientUrl = new URL(url);
            conn = (HttpsURLConnection) clientUrl.openConnection();
            // 设置连接超时和 Socket 超时
            conn.setConnectTimeout(10000); //milliseconds
            conn.setReadTimeout(10000);
            conn.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
            bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer tStringBuffer = new StringBuffer();
            String sTempOneLine = new String("");
            while ((sTempOneLine = bufferedReader.readLine()) != null) {
                tStringBuffer.append(sTempOneLine);
            }
            return tStringBuffer.toString();
        } catch (ConnectTimeoutException e) {
            Logging.D("CloudInputParser", "云输入请求链接超时次数");
            UserLog.addCount(639);
        } catch (SocketTimeoutException e) {
            Logging.D("CloudInputParser", "云输入请求读写数据超时次数");
            UserLog.addCount(640);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (java.lang.Error e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the reader and connection on success and after every
            // caught failure.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return null;
    }

    /**
     * A TLS context initialized with null key and trust managers uses the platform defaults;
     * installing its factory changes the default for every later HttpsURLConnection in the
     * process.
     */
    private static void installDefaultSocketFactory() {
        // Install a socket factory that uses the platform's default trust managers   
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recursively counts non-overlapping hits of key: each hit adds one and recurses on the text
     * after it. "1.2.3" with "." recurses on "2.3", then "3", giving 2.
     */
    private static int countStr(String all, String key) {
        int count = 0;
        if (all.indexOf(key) == -1) {
            return 0;
        }

        if (all.indexOf(key) != -1) {

            count = count + 1 + countStr(all.substring(all.indexOf(key) + key.length(), all.length()), key);

        }

        return count;
    }

    /**
     * Forwards to Log.d only while sLogDisabled is false.
     */
    private static void log(String tag, String msg) {
        if (!sLogDisabled) {
            Log.d(tag, msg);
        }
    }
}
