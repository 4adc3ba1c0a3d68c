/*
 * Stands in for the dictionary servers: the extended dictionaries' list (cloud.ime.example/celldict)
 * and files (cloud.ime.example/<file>), the shared-word upload (upload.example/word) and the user
 * dictionary sync (stat.ime.example/passport/user?action=syncdict; its other actions: PassportApi).
 */
package standin.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DictionaryApi {
    /** The extended dictionaries served: file name to its lines (reading TAB word), as the engine loads them */
    public static final Map<String, byte[]> FILES = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    /** Names of the files, [0] English, [1] Japanese */
    private static final Map<String, String[]> NAMES = new LinkedHashMap<String, String[]>();
    /** Words shared, "reading word" */
    public static final List<String> SHARED = Collections.synchronizedList(new ArrayList<String>());
    /** Each signed-in user's synced dictionary: its terms {type, reading, word} */
    public static final Map<String, Set<List<String>>> SYNCED = Collections.synchronizedMap(new LinkedHashMap<String, Set<List<String>>>());

    static {
        add("funny.dat", "The Funny Dictionary", "面白変換辞書", "きらい\t本当は好き\nおなかすいた\tはらぺこあおむし\n");
        add("acg.dat", "Animation/Character/Game Dictionary", "アニメ、キャラクター、ゲーム辞書", "あお\t青春戦隊\nまほうしょうじょ\t魔法少女\n");
        add("kaomoji.dat", "Kaomoji Dictionary", "顔文字辞書", "あお\t(^o^)\nしょぼん\t(´・ω・`)\n");
    }

    private DictionaryApi() {
    }

    private static void add(String file, String en, String jp, String lines) {
        FILES.put(file, lines.getBytes(StandardCharsets.UTF_8));
        NAMES.put(file, new String[] {en, jp});
    }

    static void register() {
        StandInServer.register("cloud.ime.example/celldict", request -> StandInServer.Reply.json(() -> {
            JSONArray list = new JSONArray();
            synchronized (FILES) {
                for (Map.Entry<String, byte[]> e : FILES.entrySet()) {
                    String[] names = NAMES.get(e.getKey());
                    String text = new String(e.getValue(), StandardCharsets.UTF_8);
                    String[] lines = text.split("\n");
                    JSONObject d = new JSONObject();
                    d.put("file", e.getKey());
                    d.put("md5", md5(e.getValue()));
                    d.put("version", Integer.toHexString(e.getValue().length));
                    d.put("en", names == null ? e.getKey() : names[0]);
                    d.put("jp", names == null ? e.getKey() : names[1]);
                    d.put("example", lines[0].replace('\t', ' '));
                    d.put("num", String.valueOf(lines.length));
                    d.put("size", String.valueOf((e.getValue().length + 1023) / 1024));
                    d.put("time", "2014-03-06 18:13:19");
                    list.put(d);
                }
            }
            return list.toString();
        }));
        StandInServer.register("cloud.ime.example/", request -> {
            byte[] file = FILES.get(request.path.substring(1));
            return file == null ? StandInServer.Reply.status(404)
                    : StandInServer.Reply.bytes("application/octet-stream", file);
        });
        StandInServer.register("upload.example/word", request -> {
            String py = request.param("py");
            String word = request.param("word");
            if (py == null || py.isEmpty() || word == null || word.isEmpty()) {
                return StandInServer.Reply.text("NG");
            }
            SHARED.add(py + " " + word);
            return StandInServer.Reply.text("OK");
        });
        StandInServer.register("stat.ime.example/passport/user", request -> StandInServer.Reply.json(() -> {
            // the other actions of the sign-in server's user API
            if (!"syncdict".equals(request.param("action"))) {
                return PassportApi.user(request);
            }
            JSONObject answer = new JSONObject();
            String bduss = request.param("bduss");
            if (bduss == null || bduss.isEmpty()) {
                answer.put("errno", 12);
                return answer.toString();
            }
            // the union of what this user synced before and what the device sends
            Set<List<String>> terms = SYNCED.computeIfAbsent(bduss, k -> new LinkedHashSet<List<String>>());
            String data = request.param("data");
            terms.addAll(readCustom(Base64.getMimeDecoder().decode(data == null ? "" : data)));
            answer.put("errno", 0);
            answer.put("data", Base64.getEncoder().encodeToString(writeCustom(terms)));
            return answer.toString();
        }));
    }

    /** The engine's custom.dat: big-endian ints, version, count, then per term its type and each text's length and chars */
    private static List<List<String>> readCustom(byte[] bytes) throws IOException {
        List<List<String>> terms = new ArrayList<List<String>>();
        if (bytes.length < 8) {
            return terms;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        in.readInt();
        for (int n = in.readInt(); n > 0; n--) {
            List<String> term = new ArrayList<String>();
            term.add(String.valueOf(in.readInt()));
            for (int f = 0; f < 2; f++) {
                char[] chars = new char[in.readInt()];
                for (int i = 0; i < chars.length; i++) {
                    chars[i] = (char) in.readInt();
                }
                term.add(new String(chars));
            }
            terms.add(term);
        }
        return terms;
    }

    private static byte[] writeCustom(Set<List<String>> terms) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        out.writeInt(1);
        out.writeInt(terms.size());
        for (List<String> term : terms) {
            out.writeInt(Integer.parseInt(term.get(0)));
            for (int f = 1; f <= 2; f++) {
                out.writeInt(term.get(f).length());
                for (char c : term.get(f).toCharArray()) {
                    out.writeInt(c);
                }
            }
        }
        return buf.toByteArray();
    }

    public static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
