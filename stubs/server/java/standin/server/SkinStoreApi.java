/*
 * Stand-in for the skin store's servers (skins.example, skinstore.example, store.example): the
 * gallery pages, skin groups, banners and the skin zips. A small catalogue: a free background
 * skin, a free button skin and a paid group; each zip is built here from generated PNGs (solid
 * colours that tell the skins apart) and a temp.properties.
 */
package standin.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Serves a fixed catalogue of three skin groups, built as JSON strings, and generates each zip and
 * PNG fresh on every request. The theme and zip routes look a group up by the id in the request
 * and answer 404 for an unknown one. The image route instead falls back to a grey image. The skin
 * update list and the present banner always answer empty arrays.
 */
public final class SkinStoreApi {
    /** A skin group: id, title, payment (0 free, 2 paid), price, sku, its one skin id, skin type (0 background, 1 button), colour */
    static final class Group {
        final String id, title, sku, skinId;
        final int payment, price, ptType, color;

        Group(String id, String title, int payment, int price, String sku, String skinId, int ptType, int color) {
            this.id = id; this.title = title; this.payment = payment; this.price = price;
            this.sku = sku; this.skinId = skinId; this.ptType = ptType; this.color = color;
        }
    }

    static final Map<String, Group> GROUPS = new LinkedHashMap<String, Group>();
    static {
        GROUPS.put("g_blue", new Group("g_blue", "Blue Sky", 0, 0, "", "s_blue", 0, 0xff2266dd));
        GROUPS.put("g_btn", new Group("g_btn", "Green Keys", 0, 0, "", "s_btn", 1, 0xff22aa44));
        GROUPS.put("g_paid", new Group("g_paid", "Gold Paid", 2, 120, "sku.gold", "s_gold", 0, 0xffddaa00));
    }

    private SkinStoreApi() {
    }

    static void register() {
        StandInServer.register("skins.example/store-skins/android/homepage", r -> StandInServer.Reply.json(homepage(r)));
        StandInServer.register("skins.example/store-skins/android/category", r -> StandInServer.Reply.json(category()));
        StandInServer.Api theme = r -> {
            Group g = GROUPS.get(r.param("identifier"));
            return g == null ? StandInServer.Reply.status(404) : StandInServer.Reply.json(group(g));
        };
        StandInServer.register("store.example/skins/android/theme", theme);
        StandInServer.register("skinstore.example/simeji-skins/android/theme", theme);
        StandInServer.register("store.example/skins/android/getSkinUpdateList", r -> StandInServer.Reply.json("{\"data\":[]}"));
        StandInServer.register("store.example/newer_skin/api/getPresentBanner.php", r -> StandInServer.Reply.json("[]"));
        StandInServer.register("skins.example/zip/", r -> {
            Group g = GROUPS.get(r.path.substring("/zip/".length()).replace(".zip", ""));
            return g == null ? StandInServer.Reply.status(404) : StandInServer.Reply.bytes("application/zip", groupZip(g));
        });
        StandInServer.register("skins.example/img/", r -> {
            String name = r.path.substring("/img/".length()).replace(".png", "");
            Group g = GROUPS.get(name);
            return StandInServer.Reply.bytes("image/png", png(g != null ? g.color : 0xff888888, 64, 44, false));
        });
    }

    private static String url(Group g) {
        return "http://skinstore.example/simeji-skins/android/theme?identifier=" + g.id;
    }

    private static String skin(Group g) {
        return "{\"identifier\":\"" + g.id + "\",\"title\":\"" + g.title + "\",\"category_second\":0,\"type\":" + g.ptType
                + ",\"payment\":" + g.payment + ",\"price\":" + g.price + ",\"google_play_id\":\"" + g.sku
                + "\",\"public_endtime\":\"0\",\"thumb\":\"http://skins.example/img/" + g.id + ".png\",\"url\":\"" + url(g)
                + "\",\"pkg_ver\":1,\"skinlist\":[\"" + g.skinId + "\"]}";
    }

    /** A gallery page: the category 1 (recommended) page holds the banner, the category and every group */
    private static String homepage(StandInServer.Request r) {
        boolean top = "1".equals(r.param("category"));
        String skins = skins(g -> true);
        String cats = top ? "{\"thumbnail\":\"cat_cute\",\"name\":\"Cute\",\"imageurl\":\"http://skins.example/img/cat.png\","
                + "\"moreurl\":\"http://skins.example/store-skins/android/category?id=cute&\"}" : "";
        String banners = top ? "{\"type\":3,\"thumbnail\":\"b1\",\"banner\":\"http://skins.example/img/g_blue.png\",\"url\":\"g_blue\","
                + "\"title\":\"Blue Sky\",\"campaign_id\":\"\"}" : "";
        return "{\"data\":{\"categorylist\":[" + cats + "],\"bannerlist\":{\"toplist\":[" + banners + "],\"commonlist\":[]},"
                + "\"skinlist\":{\"toplist\":[],\"commonlist\":[" + skins + "]}}}";
    }

    /** The category's page: its skins, the free groups */
    private static String category() {
        return "{\"data\":[" + skins(g -> g.payment == 0) + "]}";
    }

    /** The skins of the groups a page lists, joined by commas */
    private static String skins(Predicate<Group> listed) {
        return GROUPS.values().stream().filter(listed).map(SkinStoreApi::skin).collect(Collectors.joining(","));
    }

    private static String group(Group g) {
        return "{\"data\":{\"public_begtime\":\"\",\"category_sencond\":0,\"public_endtime\":\"0\",\"description\":\"" + g.title
                + " skin\",\"link\":\"\",\"google_play_id\":\"" + g.sku + "\",\"title\":\"" + g.title + "\",\"price\":" + g.price
                + ",\"themeurl\":\"http://skins.example/zip/" + g.id + ".zip\",\"banner\":\"http://skins.example/img/" + g.id
                + ".png\",\"subtitle\":\"" + g.title + "\",\"identifier\":\"" + g.id + "\",\"payment\":" + g.payment
                + ",\"copyright\":\"\",\"skinlist\":[{\"identifier\":\"" + g.skinId + "\",\"title\":\"" + g.title
                + "\",\"type\":" + g.ptType + ",\"payment\":" + g.payment + ",\"price\":" + g.price + ",\"pkg_ver\":1,"
                + "\"thumb\":\"http://skins.example/img/" + g.id + ".png\",\"url\":\"\"}]}}";
    }

    /** The group's zip: one inner zip named after the skin id */
    static byte[] groupZip(Group g) throws IOException {
        Map<String, byte[]> inner = new LinkedHashMap<String, byte[]>();
        if (g.ptType == 0) {
            inner.put("port.png", png(g.color, 320, 220, false));
            inner.put("land.png", png(g.color, 400, 160, false));
        } else {
            String name = "green";
            inner.put("temp.properties", ("themename = " + name + "\nthemeid = 0x00000001\nthemecolor = 114411\n"
                    + "themetextcolor = ffffff\n").getBytes("UTF-8"));
            String dir = "resource/res/drawable-xhdpi/";
            for (String key : new String[] {"norm", "norm_tenkey", "function_norm", "function_norm_tenkey", "tapped",
                    "tapped_tenkey", "toggled_tenkey"}) {
                inner.put(dir + "separatedkey_" + key + "_" + name + ".9.png", png(key.contains("function") ? 0xff116622 : g.color, 24, 24, true));
            }
        }
        return zip(Map.of(g.skinId + ".zip", zip(inner)));
    }

    private static byte[] zip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(buf)) {
            for (Map.Entry<String, byte[]> e : files.entrySet()) {
                out.putNextEntry(new ZipEntry(e.getKey()));
                out.write(e.getValue());
                out.closeEntry();
            }
        }
        return buf.toByteArray();
    }

    /** A solid PNG; a raw nine-patch has a 1 px border with black stretch marks */
    static byte[] png(int argb, int w, int h, boolean ninePatch) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean border = x == 0 || y == 0 || x == w - 1 || y == h - 1;
                img.setRGB(x, y, !ninePatch || !border ? argb : (x == 0 || y == 0) && x + y > 2 && x < w - 3 && y < h - 3 ? 0xff000000 : 0);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
