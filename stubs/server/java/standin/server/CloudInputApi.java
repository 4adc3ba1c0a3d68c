/*
 * Stand-in for the IME's online services: the cloud conversion engine and hot kaomoji
 * (cloud.ime.example/py), cloud translation (cloud.ime.example/translate), the wiki preview
 * (cloud.ime.example/wiki), Social IME (www.social-ime.com/api/) and the easter-egg list, its
 * pictures and reports (api.example/smallapp/egg/android/...). Answers are computed from the
 * request with the small dictionaries below.
 */
package standin.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class CloudInputApi {
    /** Reading, then its words, best first */
    private static final String[][] WORDS = {
            {"きょう", "今日", "京"}, {"は", "は"}, {"てんき", "天気", "転機"}, {"いい", "いい", "良い"},
            {"です", "です"}, {"あめ", "雨", "飴"}, {"の", "の"}, {"へ", "へ"}, {"いく", "行く"},
            {"わたし", "私"}, {"ともだち", "友達"}, {"おめでとう", "おめでとう"}, {"ゆき", "雪"},
    };
    /** Paid cloud dictionary words: reading, word, cell dictionary id */
    private static final String[][] CELL = {{"あきはばら", "秋葉原", "12"}};
    /** Kaomoji by reading, with their base popularity */
    private static final String[][] KAOMOJI = {
            {"わらう", "(^▽^)", "30"}, {"なく", "(T_T)", "20"}, {"ありがとう", "(*^^*)", "25"}, {"おこる", "(`ε´)", "10"},
    };
    /** Translations: Japanese word, then en, zh, kor */
    private static final String[][] TRANSLATIONS = {
            {"今日", "today", "今天", "오늘"}, {"天気", "weather", "天气", "날씨"}, {"いい", "good", "好", "좋다"},
            {"良い", "good", "好", "좋다"}, {"雨", "rain", "雨", "비"}, {"私", "I", "我", "나"},
            {"友達", "friend", "朋友", "친구"}, {"行く", "go", "去", "가다"},
    };
    /** Particles the translation leaves out */
    private static final String PARTICLES = "はのへがをにですもと";
    /** Wiki articles: word, reading, abstract */
    private static final String[][] WIKI = {
            {"東京", "とうきょう", "東京は日本の首都である。"}, {"天気", "てんき", "天気とは、ある場所の大気の状態である。"},
    };
    /** Easter eggs: word, effect (2 fireworks, 3 parabolas, else snow), picture colours */
    private static final Object[][] EGGS = {
            {"おめでとう", 2, new int[] {0xFFE04040, 0xFFE0C040}}, {"雪", 1, new int[] {0xFFA0C0FF}},
    };

    /** Kaomoji chosen by the readings asked for, added to their popularity */
    private static final Map<String, Integer> KAOMOJI_HITS = new ConcurrentHashMap<String, Integer>();
    /** Easter egg words reported as shown, with their counts */
    public static final Map<String, Integer> EGG_REPORTS = new ConcurrentHashMap<String, Integer>();

    private CloudInputApi() {
    }

    static void register() {
        StandInServer.register("cloud.ime.example/py", r -> StandInServer.Reply.json(py(r.param("py"))));
        StandInServer.register("cloud.ime.example/translate", r -> StandInServer.Reply.json(
                new JSONObject().fluentPut(r.param("to"), translate(r.param("query"), r.param("to"))).toString()));
        StandInServer.register("cloud.ime.example/wiki", r -> StandInServer.Reply.json(wiki(r.param("word"), r.param("pron"))));
        StandInServer.register("www.social-ime.com/api/", r -> StandInServer.Reply.text(social(r.param("string"))));
        StandInServer.register("api.example/smallapp/egg/android/getEggList", r -> StandInServer.Reply.json(eggs()));
        StandInServer.register("api.example/smallapp/egg/icon/", r -> StandInServer.Reply.bytes("image/png",
                picture(r.path.substring(r.path.lastIndexOf('/') + 1).replace(".png", ""))));
        StandInServer.register("api.example/smallapp/egg/android/report", r -> {
            int n = EGG_REPORTS.merge(r.param("word"), 1, Integer::sum);
            return StandInServer.Reply.json(new JSONObject().fluentPut("errno", 0).fluentPut("count", n).toString());
        });
    }

    /** Longest matches of the reading in the dictionaries; unknown characters stand alone */
    private static List<String> segments(String reading, String[][]... dicts) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < reading.length(); ) {
            int best = 1;
            for (String[][] dict : dicts) {
                for (String[] e : dict) {
                    if (e[0].length() > best && reading.startsWith(e[0], i)) {
                        best = e[0].length();
                    }
                }
            }
            out.add(reading.substring(i, i + best));
            i += best;
        }
        return out;
    }

    private static String[] entry(String key, String[][] dict) {
        for (String[] e : dict) {
            if (e[0].equals(key)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Converts a reading: a sentence of more than one segment first (preposed, prop 2; its cell
     * the paid dictionary of a word in it), the words of the whole reading, its kaomoji (prop 7,
     * icon 1 the first time), its katakana. "しめじのかおもじ," asks for the hot kaomoji instead.
     */
    static String py(String reading) {
        JSONArray cands = new JSONArray(), props = new JSONArray(), icons = new JSONArray(), cells = new JSONArray();
        if (reading == null) {
            reading = "";
        }
        if (reading.equals("しめじのかおもじ,")) {
            List<String[]> hot = new ArrayList<String[]>();
            for (String[] k : KAOMOJI) {
                hot.add(new String[] {k[1], String.valueOf(Integer.parseInt(k[2]) + KAOMOJI_HITS.getOrDefault(k[1], 0))});
            }
            hot.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
            for (String[] k : hot) {
                cands.add(k[0]);
                props.add(7);
            }
        } else if (!reading.isEmpty()) {
            List<String> segs = segments(reading, WORDS, CELL);
            if (segs.size() > 1) {
                StringBuilder sentence = new StringBuilder();
                int cell = 0;
                for (String s : segs) {
                    String[] w = entry(s, WORDS);
                    String[] c = entry(s, CELL);
                    sentence.append(w != null ? w[1] : c != null ? c[1] : s);
                    if (c != null && w == null) {
                        cell = Integer.parseInt(c[2]);
                    }
                }
                if (!sentence.toString().equals(reading)) {
                    add(cands, props, icons, cells, sentence.toString(), 2, 0, cell);
                }
            }
            String[] w = entry(reading, WORDS);
            for (int i = 1; w != null && i < w.length; i++) {
                add(cands, props, icons, cells, w[i], 0, 0, 0);
            }
            String[] c = entry(reading, CELL);
            if (c != null) {
                add(cands, props, icons, cells, c[1], 0, 0, Integer.parseInt(c[2]));
            }
            String[] k = entry(reading, KAOMOJI);
            if (k != null) {
                int hits = KAOMOJI_HITS.merge(k[1], 1, Integer::sum);
                add(cands, props, icons, cells, k[1], 7, hits == 1 ? 1 : 0, 0);
            }
            StringBuilder kata = new StringBuilder();
            for (char ch : reading.toCharArray()) {
                kata.append(ch >= 'ぁ' && ch <= 'ゖ' ? (char) (ch + 0x60) : ch);
            }
            add(cands, props, icons, cells, kata.toString(), 0, 0, 0);
        }
        return new JSONArray().fluentAdd(new JSONArray().fluentAdd(new JSONArray().fluentAdd(reading).fluentAdd(cands)
                .fluentAdd(props).fluentAdd(icons).fluentAdd(cells))).toString();
    }

    private static void add(JSONArray cands, JSONArray props, JSONArray icons, JSONArray cells, String word,
            int prop, int icon, int cell) {
        if (cands.contains(word)) {
            return;
        }
        cands.add(word);
        props.add(prop);
        icons.add(icon);
        cells.add(cell);
    }

    /** Word by word (readings converted first) through the table; particles dropped, unknown words kept */
    static String translate(String query, String to) {
        int col = "zh".equals(to) ? 2 : "kor".equals(to) ? 3 : 1;
        List<String> out = new ArrayList<String>();
        for (String s : segments(query == null ? "" : query, WORDS, TRANSLATIONS)) {
            String[] w = entry(s, WORDS);
            String[] e = entry(w != null ? w[1] : s, TRANSLATIONS);
            if (e != null) {
                out.add(e[col]);
            } else if (PARTICLES.indexOf(s) < 0) {
                out.add(w != null ? w[1] : s);
            }
        }
        return String.join(col == 2 ? "" : " ", out);
    }

    /** The article of a word, else of a reading; errno 1 when there is none */
    static String wiki(String word, String pron) {
        for (String[] a : WIKI) {
            if (a[0].equals(word) || (word == null || word.isEmpty()) && a[1].equals(pron)) {
                return new JSONObject().fluentPut("errno", 0).fluentPut("word", a[0]).fluentPut("abstract", a[2])
                        .fluentPut("url", "https://wiki.example/" + a[0]).toString();
            }
        }
        return new JSONObject().fluentPut("errno", 1).toString();
    }

    /** One line per segment of the reading, its words separated by tabs */
    static String social(String reading) {
        StringBuilder out = new StringBuilder();
        for (String s : segments(reading == null ? "" : reading, WORDS, CELL)) {
            String[] w = entry(s, WORDS);
            String[] c = entry(s, CELL);
            List<String> words = new ArrayList<String>();
            for (int i = 1; w != null && i < w.length; i++) {
                words.add(w[i]);
            }
            if (c != null) {
                words.add(c[1]);
            }
            words.add(s);
            out.append(String.join("\t", new LinkedHashSet<String>(words))).append('\n');
        }
        return out.toString();
    }

    static String eggs() {
        JSONArray data = new JSONArray();
        for (Object[] e : EGGS) {
            JSONArray icons = new JSONArray();
            for (int i = 0; i < ((int[]) e[2]).length; i++) {
                icons.add("http://api.example/smallapp/egg/icon/" + Integer.toHexString(((int[]) e[2])[i]) + ".png");
            }
            data.add(new JSONObject().fluentPut("word", e[0]).fluentPut("effect", e[1]).fluentPut("icon", icons));
        }
        return new JSONObject().fluentPut("errno", 0).fluentPut("data", data).toString();
    }

    /** A 48-pixel disc of the colour the name gives */
    static byte[] picture(String argb) throws java.io.IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color((int) Long.parseLong(argb, 16), true));
        g.fillOval(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
