/*
 * Builds an Apache DefaultHttpClient over a ThreadSafeClientConnManager, with plain http on port
 * 80 and https on 443, so one client can serve requests from several threads at once.
 */
package jp.obdanor.simeji.util;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * An HTTP client that may be shared between threads.
 */
public class SimejiHttpClient {

    public static HttpClient getNewHttpClient(HttpParams params) {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // The same params configure both the connection manager and the client.
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
    }
}
