// Stand-in for the anynet HTTP library's co.zhiliao.anynet.NetClient (the library is not to be
// had): POSTs form requests to paths under a home address with Apache httpclient, on a worker
// thread, and gives each outcome to the handler on the main thread through its parser. With a
// persistent cookie store, cookies are kept in shared preferences across runs.
package co.zhiliao.anynet;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import co.zhiliao.anynet.async.http.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URL;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class NetClient {
    private static final int TIMEOUT = 15000;

    private final String mHome;
    private final int mPort;
    private final NetParser mParser;
    private final DefaultHttpClient mClient;
    private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private NetClient(Builder b) {
        mHome = b.home;
        mPort = b.port;
        mParser = b.parser != null ? b.parser : new NetParser();
        mClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(mClient.getParams(), TIMEOUT);
        HttpConnectionParams.setSoTimeout(mClient.getParams(), TIMEOUT);
        if (b.persistentCookies) {
            mClient.setCookieStore(new PrefsCookieStore(b.context));
        }
    }

    public static class Builder {
        private final Context context;
        private String home;
        private int port;
        private boolean persistentCookies;
        private NetParser parser;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /** The address paths are resolved against: a host, or a URL with scheme and path. */
        public Builder setHome(String home) {
            this.home = home;
            return this;
        }

        /** 0 or less keeps the home address's own port. */
        public Builder setPort(int port) {
            this.port = port;
            return this;
        }

        public Builder setPersistentCookieStore(boolean persistent) {
            this.persistentCookies = persistent;
            return this;
        }

        public Builder addNetParser(NetParser parser) {
            this.parser = parser;
            return this;
        }

        public NetClient Build() {
            return new NetClient(this);
        }
    }

    /** Sent with every later request until removed. */
    public synchronized void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    public synchronized void removeHeader(String name) {
        mHeaders.remove(name);
    }

    String urlOf(String path) throws java.net.MalformedURLException {
        URL home = new URL(mHome.contains("://") ? mHome : "http://" + mHome);
        String base = home.getPath();
        if (!base.endsWith("/")) {
            base += "/";
        }
        String p = path.startsWith("/") ? path.substring(1) : path;
        return new URL(home.getProtocol(), home.getHost(), mPort > 0 ? mPort : home.getPort(), base + p).toString();
    }

    public void post(final String path, final RequestParams params, final NetHandler netHandler) {
        final Map<String, String> headers;
        synchronized (this) {
            headers = new LinkedHashMap<String, String>(mHeaders);
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                NetResult result;
                Object bean = null;
                Header[] responseHeaders = null;
                String body = null;
                try {
                    HttpPost post = new HttpPost(urlOf(path));
                    for (Map.Entry<String, String> h : headers.entrySet()) {
                        post.addHeader(h.getKey(), h.getValue());
                    }
                    if (params != null) {
                        post.setEntity(new UrlEncodedFormEntity(params.getParamsList(), "UTF-8"));
                    }
                    HttpResponse response = mClient.execute(post);
                    responseHeaders = response.getAllHeaders();
                    int status = response.getStatusLine().getStatusCode();
                    body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
                    if (status != 200 || body == null) {
                        result = new NetResult(status, response.getStatusLine().getReasonPhrase());
                    } else {
                        String parsed = mParser.onParseJson(netHandler, body);
                        JSONArray arr = parsed == null ? null : JSON.parseArray(parsed);
                        if (arr == null || arr.isEmpty() || !(arr.get(0) instanceof JSONObject)) {
                            result = new NetResult(-1, "unreadable response");
                        } else {
                            JSONObject st = arr.getJSONObject(0);
                            result = new NetResult(st.getIntValue("code"), st.getString("detail"));
                            if (arr.size() > 1 && arr.get(1) instanceof JSONObject) {
                                bean = arr.getJSONObject(1).toJavaObject(netHandler.getBeanClass());
                            }
                        }
                    }
                } catch (Exception e) {
                    result = new NetResult(-1, String.valueOf(e.getMessage()));
                }
                final NetResult r = result;
                final Object b = bean;
                final Header[] hs = responseHeaders;
                final String s = body;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (netHandler != null) {
                            mParser.onDispatchResult(netHandler, r, b, hs, s);
                        }
                    }
                });
            }
        });
    }

    /** A cookie store saved to shared preferences on each change (name, value, domain, path, expiry). */
    private static class PrefsCookieStore extends BasicCookieStore {
        private final SharedPreferences mPrefs;

        PrefsCookieStore(Context context) {
            mPrefs = context.getSharedPreferences("anynet_cookies", Context.MODE_PRIVATE);
            for (Object v : mPrefs.getAll().values()) {
                JSONObject o = JSON.parseObject(String.valueOf(v));
                BasicClientCookie c = new BasicClientCookie(o.getString("name"), o.getString("value"));
                c.setDomain(o.getString("domain"));
                c.setPath(o.getString("path"));
                if (o.containsKey("expiry")) {
                    c.setExpiryDate(new Date(o.getLongValue("expiry")));
                }
                super.addCookie(c);
            }
            clearExpired(new Date());
        }

        @Override
        public synchronized void addCookie(Cookie cookie) {
            super.addCookie(cookie);
            save();
        }

        @Override
        public synchronized boolean clearExpired(Date date) {
            boolean any = super.clearExpired(date);
            save();
            return any;
        }

        private void save() {
            SharedPreferences.Editor e = mPrefs.edit().clear();
            for (Cookie c : getCookies()) {
                JSONObject o = new JSONObject();
                o.put("name", c.getName());
                o.put("value", c.getValue());
                o.put("domain", c.getDomain());
                o.put("path", c.getPath());
                if (c.getExpiryDate() != null) {
                    o.put("expiry", c.getExpiryDate().getTime());
                }
                e.putString(c.getName() + "|" + c.getDomain() + "|" + c.getPath(), o.toJSONString());
            }
            e.apply();
        }
    }
}
