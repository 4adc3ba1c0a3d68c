/*
 * Stand-in for the app's servers (the *.example hosts named in the code): one local HTTP server on
 * port 80 and HTTPS server on port 443. The code's host names reach it through stubs/server/hosts
 * (-Djdk.net.hosts.file) and its certificate through the trust store the build makes; each area's
 * APIs register here and compute their answers from the request and their own data.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StandInServer {
    /** One API: answers a request; what it throws is answered 500 */
    public interface Api {
        Reply handle(Request request) throws Exception;
    }

    /** A JSON text made by code that may throw */
    public interface Json {
        String make() throws Exception;
    }

    /** A request as received: host, path, query and form parameters, body */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, List<String>> headers;
        public final byte[] body;
        /** Whether it came over HTTPS */
        public final boolean secure;

        Request(HttpExchange ex, byte[] body) {
            this.method = ex.getRequestMethod();
            this.secure = ex instanceof HttpsExchange;
            String h = ex.getRequestHeaders().getFirst("Host");
            this.host = h == null ? "" : h.replaceFirst(":\\d+$", "");
            this.path = ex.getRequestURI().getPath();
            this.headers = ex.getRequestHeaders();
            this.body = body;
            parse(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String query) {
            if (query == null) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                } else if (!pair.isEmpty()) {
                    params.put(decode(pair), "");
                }
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** An answer */
    public static final class Reply {
        public final int status;
        public final String type;
        public final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply json(Json json) throws Exception {
            return json(json.make());
        }

        public static Reply text(String text) {
            return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(String type, byte[] body) {
            return new Reply(200, type, body);
        }

        public static Reply status(int status) {
            return new Reply(status, "text/plain", new byte[0]);
        }
    }

    /** "host/path" prefixes to their APIs; the longest prefix answers */
    private static final Map<String, Api> APIS = new LinkedHashMap<String, Api>();
    /** Every request received, in order, for the tests to look at */
    public static final List<Request> RECEIVED = Collections.synchronizedList(new ArrayList<Request>());

    private static HttpServer http;
    private static HttpsServer https;

    private StandInServer() {
    }

    public static synchronized void register(String hostAndPath, Api api) {
        APIS.put(hostAndPath, api);
    }

    /** Starts both servers once, with every area's APIs */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        registerAll();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", StandInServer::serve);
        http.start();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", StandInServer::serve);
        https.start();
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            http = null;
            https = null;
        }
    }

    /** Each area's APIs */
    private static void registerAll() {
        SkinStoreApi.register();
        DictionaryApi.register();
        FeedbackApi.register();
        CloudInputApi.register();
        StampRankingApi.register();
        PassportApi.register();
        ConfigApi.register();
        LogApi.register();
        RewardApi.register();
    }

    /** The operator's data of a kind in stubs/server/operator.json: its JSON objects as texts */
    static List<String> operator(String kind) {
        List<String> items = new ArrayList<String>();
        try {
            JSONArray list = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/operator.json")), StandardCharsets.UTF_8)).getJSONArray(kind);
            for (int i = 0; i < list.length(); i++) {
                items.add(list.getJSONObject(i).toString());
            }
        } catch (Exception e) {
            throw new IllegalStateException("stubs/server/operator.json", e);
        }
        return items;
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                in.transferTo(buf);
            }
            Request request = new Request(ex, buf.toByteArray());
            RECEIVED.add(request);
            Api api = null;
            int best = -1;
            String key = request.host + request.path;
            synchronized (StandInServer.class) {
                for (Map.Entry<String, Api> e : APIS.entrySet()) {
                    if (key.startsWith(e.getKey()) && e.getKey().length() > best) {
                        api = e.getValue();
                        best = e.getKey().length();
                    }
                }
            }
            Reply reply = api == null ? Reply.status(404) : api.handle(request);
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }
}
