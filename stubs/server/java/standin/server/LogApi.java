/*
 * Stand-in for the log servers: the usage report (stats.example/numreport/get_statistic_info.cgi,
 * a binary header, the user id and address/value pairs: counters from 0x05001001, settings from
 * 84000000), read into its counters and settings; the
 * encrypted logs (stat.log-service.example/8864944855, Base64 lines of {"data","key"}: the AES key
 * RSA-wrapped with the public half of stubs/server/log-key.pem), decrypted with the private half.
 * The weekly settings upload (statis.example/numreport/report_info.cgi, a multipart file of "3" and
 * a JSON line of the user id and the short settings). The crash reports: Java and engine dumps
 * (dumplog.example/wsgi/dumplog.wsgi, the text) and native crashes
 * (crash-upload.example/upload_crash.php, a multipart zip of the crash folder, unzipped). Keeps what it read; answers "OK" to a log it
 * could decrypt. The skin events (skinlog.example/skinLog.php, a form of the skin's fields), kept.
 */
package standin.server;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class LogApi {
    /** A usage report: the user id, its counters and settings (index to value) */
    public static final class Usage {
        public String userId;
        public final Map<Integer, Integer> counters = new LinkedHashMap<Integer, Integer>();
        public final Map<Integer, Integer> settings = new LinkedHashMap<Integer, Integer>();
    }

    public static final List<Usage> USAGE = Collections.synchronizedList(new ArrayList<Usage>());
    /** The JSON of each settings upload */
    public static final List<String> SETTINGS = Collections.synchronizedList(new ArrayList<String>());
    /** The text of each crash dump */
    public static final List<String> DUMPS = Collections.synchronizedList(new ArrayList<String>());
    /** Each native crash upload: its zip's entries (name to text) */
    public static final List<Map<String, String>> CRASHES = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** The form of each skin event */
    public static final List<Map<String, String>> SKIN_EVENTS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** The decrypted records of the encrypted logs */
    public static final List<String> LOGS = Collections.synchronizedList(new ArrayList<String>());

    private static final Pattern FIELD = Pattern.compile("\"(data|key)\":\"([A-Za-z0-9+/=]*)\"");

    private LogApi() {
    }

    static void register() {
        StandInServer.register("stats.example/numreport/get_statistic_info.cgi", request -> {
            ByteBuffer in = ByteBuffer.wrap(request.body).order(ByteOrder.LITTLE_ENDIAN);
            if (request.body.length < 152) {
                return StandInServer.Reply.status(400);
            }
            Usage usage = new Usage();
            String id = new String(request.body, 20, 76, StandardCharsets.ISO_8859_1);
            usage.userId = id.substring(1, id.indexOf('}'));
            in.position(148);
            int n = in.getInt();
            for (int i = 0; i + 1 < n; i += 2) {
                int address = in.getInt();
                if (address >= 84000000) {
                    usage.settings.put(address - 84000000, in.getInt());
                } else {
                    usage.counters.put(address - 0x05001001, in.getInt());
                }
            }
            USAGE.add(usage);
            return StandInServer.Reply.text("ok");
        });
        StandInServer.register("statis.example/numreport/report_info.cgi", request -> {
            String body = request.text();
            int start = body.indexOf("\r\n\r\n3\n");
            if (start < 0 || !body.contains("name=\"ufile01\"")) {
                return StandInServer.Reply.status(400);
            }
            SETTINGS.add(body.substring(start + 6, body.indexOf('\n', start + 6)));
            return StandInServer.Reply.text("ok");
        });
        StandInServer.register("skinlog.example/skinLog.php", request -> {
            if (request.param("skinId") == null) {
                return StandInServer.Reply.status(400);
            }
            SKIN_EVENTS.add(new LinkedHashMap<String, String>(request.params));
            return StandInServer.Reply.text("ok");
        });
        StandInServer.register("dumplog.example/wsgi/dumplog.wsgi", request -> {
            if (request.body.length == 0) {
                return StandInServer.Reply.status(400);
            }
            DUMPS.add(request.text());
            return StandInServer.Reply.text("ok");
        });
        StandInServer.register("crash-upload.example/upload_crash.php", request -> {
            String body = new String(request.body, StandardCharsets.ISO_8859_1);
            String part = "name=\"zipFile\"\r\n\r\n";
            int start = body.indexOf(part) + part.length();
            int end = body.indexOf("\r\n--Boundary-nativecrash--", start);
            if (start < part.length() || end < 0 || !body.contains("native_crash")) {
                return StandInServer.Reply.status(400);
            }
            Map<String, String> entries = new LinkedHashMap<String, String>();
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(request.body, start, end - start))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    entries.put(e.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
            CRASHES.add(entries);
            return StandInServer.Reply.text("ok");
        });
        StandInServer.register("stat.log-service.example/8864944855", request -> {
            try {
                List<String> records = new ArrayList<String>();
                for (String line : request.text().split("\r\n")) {
                    if (!line.isEmpty()) {
                        records.add(decrypt(new String(Base64.getDecoder().decode(line), StandardCharsets.UTF_8)));
                    }
                }
                LOGS.addAll(records);
                return StandInServer.Reply.text("OK");
            } catch (Exception e) {
                return StandInServer.Reply.status(400);
            }
        });
    }

    private static String decrypt(String json) throws Exception {
        Map<String, String> f = new LinkedHashMap<String, String>();
        for (Matcher m = FIELD.matcher(json); m.find(); ) {
            f.put(m.group(1), m.group(2));
        }
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey());
        byte[] aesKey = Base64.getDecoder().decode(rsa.doFinal(Base64.getDecoder().decode(f.get("key"))));
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
        return new String(aes.doFinal(Base64.getDecoder().decode(f.get("data"))), StandardCharsets.UTF_8);
    }

    private static PrivateKey privateKey() throws Exception {
        String pem = new String(Files.readAllBytes(Paths.get("stubs/server/log-key.pem")), StandardCharsets.US_ASCII);
        String body = pem.substring(pem.indexOf("-----BEGIN PRIVATE KEY-----") + 27, pem.indexOf("-----END PRIVATE KEY-----"));
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(body)));
    }
}
