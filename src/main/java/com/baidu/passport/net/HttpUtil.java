/*
 * Performs a single blocking HTTP GET and returns the body as a string. doHttpGet builds a new
 * client through getHttpClient for each call and shuts it down in a finally block through
 * closeHttpClient, so no connection outlives a call. The client uses short timeouts and does not
 * follow redirects.
 */
package com.baidu.passport.net;

import android.net.http.AndroidHttpClient;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

    /**
     * Returns the response body on HTTP 200, otherwise null.
     */
    public static String doHttpGet(String url) throws IOException,
            IllegalArgumentException, IllegalStateException {
        // Stays null for a null or empty url, so no request is made and null is returned.
        String entity = null;
        if (url != null && !url.equals("")) {
            HttpClient client = null;
            try {
                HttpGet grequest = new HttpGet(url);
                // A new client on every call keeps nothing shared between callers; the cost is
                // that no connection is reused.
                client = getHttpClient();
                HttpResponse response = client.execute(grequest);
                // Any other status, including a 3xx that is not followed, leaves entity null.
                if (response.getStatusLine().getStatusCode() == 200) {
                    entity = EntityUtils.toString(response.getEntity());
                }
            } catch (ClientProtocolException e) {
                throw e;
            } catch (IOException e) {
                throw e;
            } catch (IllegalStateException e) {
                throw e;
            } finally {
                // Runs on success and on every rethrown exception; client is still null if HttpGet
                // rejected the url, and closeHttpClient ignores null.
                closeHttpClient(client);
            }
        }

        return entity;
    }

    /**
     * 建立HTTP请求客户端
     */
    private static synchronized HttpClient getHttpClient() {
        // Connect, socket read and connection-manager wait are each limited to 1000 ms, stale
        // checks are off, and redirects are disabled.
        HttpParams params = new BasicHttpParams();
        HttpClient httpClient = new DefaultHttpClient(params);
        HttpConnectionParams.setConnectionTimeout(params, 1000);
        HttpConnectionParams.setSoTimeout(params, 1000);
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        ConnManagerParams.setTimeout(params, 1000);
        HttpClientParams.setRedirecting(params, false);
        return httpClient;
    }

    /**
     * Shuts down the connection manager for DefaultHttpClient or closes an AndroidHttpClient; null
     * and any other client type are left as they are.
     */
    public static void closeHttpClient(HttpClient client) {
        if (client != null) {
            if (client instanceof DefaultHttpClient) {
                ((DefaultHttpClient)client).getConnectionManager().shutdown();
            } else if(client instanceof AndroidHttpClient){
                ((AndroidHttpClient) client).close();
            }
        }
    }
}
