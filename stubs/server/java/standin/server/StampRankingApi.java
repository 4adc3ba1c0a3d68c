/*
 * Stand-in for the stamp, banner, ranking and hot-news servers: the stamp list and detail, pack
 * zips built here from small placeholder images, the stamp banners, the word ranking with its
 * votes, the rank check of local words, and the news list.
 */
package standin.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers the stamp, banner, ranking and news requests from fixed tables; only the vote counts
 * change. register and resetVotes set the votes to 30, 20 and 10, castword moves one word by 1
 * either way, and viewcast and viewrank read them. Pack zips and images are drawn on each request,
 * and a stamp's number sets the inset of a white square: stamp 1 gets a 28 px square, stamp 4 a 4
 * px one. showNews and news always answer errno 0 with no data.
 */
public final class StampRankingApi {
    private static final String STAMP = "http://api-server.example/smallapp/stamp/";

    /** Packs: id, title, subtitle, colour; is_top marks a recommended one */
    private static final Object[][] PACKS = {
            {1, "ねこ", "まるいねこ", 0xffe57373, false},
            {2, "いぬ", "しかくいいぬ", 0xff64b5f6, true},
    };
    private static final int COUNT = 4;

    /** Ranking words: id → {hira, word}; votes by id, changed by castword */
    private static final String[][] WORDS = {
            {"101", "りや", "リヤ語"}, {"102", "すたんぷ", "スタンプ帳"}, {"103", "かお", "(^_^)"},
    };
    public static final Map<String, Integer> VOTES = new LinkedHashMap<String, Integer>();
    private static final int ISSUE = 3;

    /** News: id, title */
    private static final String[][] NEWS = {{"n1", "ニュース一"}, {"n2", "ニュース二"}};

    private StampRankingApi() {
    }

    static void register() {
        resetVotes();
        StandInServer.register("api-server.example/smallapp/stamp/android/getStampList", r -> {
            boolean top = "1".equals(r.param("is_top"));
            JSONArray data = new JSONArray();
            for (Object[] p : PACKS) {
                if (!top || (Boolean) p[4]) {
                    data.put(pack(p));
                }
            }
            return json(0, data);
        });
        StandInServer.register("api-server.example/smallapp/stamp/android/getStamp", r -> {
            Object[] p = find(r.param("id"));
            return p == null ? json(1, null) : json(0, pack(p));
        });
        StandInServer.register("api-server.example/smallapp/stamp/android/getPackage", r -> {
            Object[] p = find(r.param("id"));
            return p == null ? StandInServer.Reply.status(404) : StandInServer.Reply.bytes("application/zip", zip(p));
        });
        // img/<id>/<name>.png
        StandInServer.register("api-server.example/smallapp/stamp/img/", r -> {
            String[] parts = r.path.split("/");
            Object[] p = find(parts[parts.length - 2]);
            return p == null ? StandInServer.Reply.status(404)
                    : StandInServer.Reply.bytes("image/png", png(parts[parts.length - 1], (Integer) p[3]));
        });
        StandInServer.register("banner.example/smallapp/banner/android/getBannerList", r -> {
            JSONArray data = new JSONArray();
            if ("1".equals(r.param("position"))) {
                for (Object[] p : PACKS) {
                    data.put(new JSONObject().put("banner", STAMP + "img/" + p[0] + "/banner.png")
                            .put("url", "simeji://com.talrabex.android.input.riyu/stamp?id=" + p[0]));
                }
            }
            return json(0, data);
        });
        // pages of 2 words; a later page is empty
        StandInServer.register("ranking-api.example/viewcast", r -> {
            int batch = Integer.parseInt(r.param("batch"));
            JSONArray words = new JSONArray();
            for (int i = (batch - 1) * 2; i >= 0 && i < WORDS.length && i < batch * 2; i++) {
                words.put(new JSONObject().put("id", WORDS[i][0]).put("hira", WORDS[i][1]).put("word", WORDS[i][2])
                        .put("votes", VOTES.get(WORDS[i][0])));
            }
            return StandInServer.Reply.json(new JSONObject().put("issue", ISSUE).put("words", words).toString());
        });
        StandInServer.register("ranking-api.example/castword", r -> {
            String id = r.param("wid");
            if (!VOTES.containsKey(id)) {
                return json(1, null);
            }
            VOTES.put(id, VOTES.get(id) + ("1".equals(r.param("vote")) ? 1 : -1));
            return json(0, new JSONObject().put("votes", VOTES.get(id)));
        });
        // the place and votes of each posted hiraN/wordN pair; 0 for a word not in the ranking
        StandInServer.register("ranking.example/viewrank", r -> {
            JSONArray data = new JSONArray();
            for (int n = 0; r.param("hira" + n) != null; n++) {
                int ranking = 0;
                int votes = 0;
                for (int i = 0; i < WORDS.length; i++) {
                    if (WORDS[i][1].equals(r.param("hira" + n)) && WORDS[i][2].equals(r.param("word" + n))) {
                        ranking = i + 1;
                        votes = VOTES.get(WORDS[i][0]);
                    }
                }
                data.put(new JSONObject().put("ranking", ranking).put("votes", votes));
            }
            return StandInServer.Reply.json(new JSONObject().put("issue", ISSUE).put("data", data).toString());
        });
        StandInServer.register("api.service.example/getNews", r -> {
            JSONArray data = new JSONArray();
            for (String[] n : NEWS) {
                data.put(new JSONObject().put("title", n[1]).put("image", STAMP + "img/1/main_app.png")
                        .put("news", "http://api.service.example/page?news_id=" + n[0]).put("date", "2026-12-16")
                        .put("news_id", n[0]));
            }
            return StandInServer.Reply.json(new JSONObject().put("data", data).toString());
        });
        StandInServer.register("api.service.example/showNews", r -> json(0, null));
        StandInServer.register("api.service.example/news", r -> json(0, null));
        StandInServer.register("api.service.example/page", r -> {
            for (String[] n : NEWS) {
                if (n[0].equals(r.param("news_id"))) {
                    return new StandInServer.Reply(200, "text/html; charset=utf-8",
                            ("<html><body><h1>" + n[1] + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
                }
            }
            return StandInServer.Reply.status(404);
        });
    }

    /** Every word back to its first vote count */
    public static void resetVotes() {
        for (int i = 0; i < WORDS.length; i++) {
            VOTES.put(WORDS[i][0], 10 * (WORDS.length - i));
        }
    }

    private static StandInServer.Reply json(int errno, Object data) throws Exception {
        JSONObject o = new JSONObject().put("errno", errno);
        if (data != null) {
            o.put("data", data);
        }
        return StandInServer.Reply.json(o.toString());
    }

    private static Object[] find(String id) {
        for (Object[] p : PACKS) {
            if (String.valueOf(p[0]).equals(id)) {
                return p;
            }
        }
        return null;
    }

    private static JSONObject pack(Object[] p) throws Exception {
        return new JSONObject().put("id", p[0]).put("title", p[1]).put("subtitle", p[2])
                .put("desc", p[1] + "のスタンプ " + COUNT + "こ").put("stamp_count", COUNT).put("format", "png")
                .put("banner", STAMP + "img/" + p[0] + "/banner.png")
                .put("package", STAMP + "android/getPackage?id=" + p[0])
                .put("prefix", STAMP + "img/" + p[0] + "/");
    }

    /** The pack's images in a .bundle folder, as the app unpacks them */
    private static byte[] zip(Object[] p) throws IOException {
        List<String> names = new ArrayList<String>();
        for (int i = 1; i <= COUNT; i++) {
            names.add(String.format("%03d.png", i));
        }
        names.add("main_app.png");
        names.add("main_kb.png");
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(buf)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry("stamp" + p[0] + ".bundle/" + name));
                zip.write(png(name, (Integer) p[3]));
                zip.closeEntry();
            }
        }
        return buf.toByteArray();
    }

    /** A 48 px placeholder: the pack's colour, a white square whose size tells the stamp number */
    public static byte[] png(String name, int argb) throws IOException {
        int size = 48;
        int n = name.matches("\\d+\\.png") ? Integer.parseInt(name.substring(0, name.indexOf('.'))) : 0;
        int inset = 6 + 4 * n;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                boolean in = n > 0 && x >= inset && x < size - inset && y >= inset && y < size - inset;
                img.setRGB(x, y, in ? 0xffffffff : argb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
