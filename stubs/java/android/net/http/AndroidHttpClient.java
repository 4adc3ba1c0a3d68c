package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Stand-in for the platform's android.net.http.AndroidHttpClient (Apache HTTP client, removed
 * from the SDK in API 23 and absent from android-all). The code uses only the type and close(),
 * which shuts the client's connections down.
 */
public final class AndroidHttpClient extends DefaultHttpClient {

    public void close() {
        getConnectionManager().shutdown();
    }
}
