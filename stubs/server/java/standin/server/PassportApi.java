/*
 * Stands in for the sign-in server stat.ime.example/passport (binding an outside account to a
 * session: sectbind; logout; the VIP state: user?action=vip) and the cloud services server
 * api.example/passport (the login button's text: logintext; the cloud dictionaries: dictlist,
 * user?action=dictlist|dictstatus). Replies {"errno": 0 or an error, "errmsg", "data"}. It never
 * makes anyone VIP: VIP holds only what test code puts there.
 */
package standin.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PassportApi {
    /** Sessions: bduss to the account ("type:osid") */
    public static final Map<String, String> SESSIONS = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** Subscriptions: account to {current_vip, current_vip_star, current_vip_end (seconds)} */
    public static final Map<String, JSONObject> VIP = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    /** Each account's cloud dictionaries turned on */
    public static final Map<String, Set<String>> ON = Collections.synchronizedMap(new LinkedHashMap<String, Set<String>>());
    /** The cloud dictionaries: id to name, summary, example, word count */
    public static final Map<String, String[]> DICTS = Collections.synchronizedMap(new LinkedHashMap<String, String[]>());
    /** The login button's offer: its text, and whether it is a free trial */
    public static volatile String loginText = "クラウドサービスに登録する";
    public static volatile boolean freeTrial = false;

    static {
        DICTS.put("1", new String[] {"流行語辞書", "今年の流行語", "ばえる 映える", "120"});
        DICTS.put("2", new String[] {"顔文字辞書", "いろいろな顔文字", "わーい (^o^)", "300"});
    }

    private PassportApi() {
    }

    static void register() {
        StandInServer.register("stat.ime.example/passport/sectbind", request -> StandInServer.Reply.json(() -> {
            String token = request.param("token");
            String type = request.param("type");
            String osid = request.param("osid");
            if (token == null || type == null || osid == null || !md5(token + "YOUR_TMD5_SALT").equals(request.param("tmd5"))) {
                return error(3, "bind refused");
            }
            String bduss = UUID.randomUUID().toString();
            String account = type + ":" + osid;
            SESSIONS.put(bduss, account);
            JSONObject data = new JSONObject().put("bduss", bduss)
                    .put("info", new JSONObject().put("name", request.param("user_name")));
            JSONObject vip = vip(account);
            if (vip != null) {
                data.put("vip", vip);
            }
            return ok(data);
        }));
        StandInServer.register("stat.ime.example/passport/logout", request -> StandInServer.Reply.json(() ->
                SESSIONS.remove(String.valueOf(request.param("bduss"))) == null ? error(12, "no session") : ok(null)));
        StandInServer.register("api.example/passport/logintext", request -> StandInServer.Reply.json(() ->
                !"android".equals(request.param("device")) ? error(1, "unknown device")
                        : ok(new JSONObject().put("text", loginText).put("is_free", freeTrial ? 1 : 0))));
        StandInServer.register("api.example/passport/dictlist", request -> StandInServer.Reply.json(() -> ok(dicts(null))));
        StandInServer.register("api.example/passport/user", request -> StandInServer.Reply.json(() -> {
            String account = SESSIONS.get(String.valueOf(request.param("bduss")));
            if (account == null) {
                return error(12, "no session");
            }
            if ("dictlist".equals(request.param("action"))) {
                return ok(dicts(account));
            }
            if ("dictstatus".equals(request.param("action"))) {
                JSONObject vip = vip(account);
                String id = request.param("id");
                if (vip == null || vip.getInt("is_expired") != 0) {
                    return error(21, "not a member");
                }
                if (id == null || !DICTS.containsKey(id)) {
                    return error(22, "no dictionary");
                }
                Set<String> on = ON.computeIfAbsent(account, k -> new LinkedHashSet<String>());
                if ("1".equals(request.param("status"))) {
                    on.add(id);
                } else {
                    on.remove(id);
                }
                return ok(null);
            }
            // a purchase can't be checked with the store here: it is not taken
            return error(2, "unknown action");
        }));
    }

    /** stat.ime.example/passport/user for every action but the dictionary sync: the VIP state */
    static String user(StandInServer.Request request) throws Exception {
        String account = SESSIONS.get(String.valueOf(request.param("bduss")));
        if (account == null) {
            return error(12, "no session");
        }
        if (!"vip".equals(request.param("action"))) {
            return error(2, "unknown action");
        }
        return ok(vip(account));
    }

    /** The account's subscription as the client reads it, expired once its end has passed; null for none */
    private static JSONObject vip(String account) throws Exception {
        JSONObject record = VIP.get(account);
        if (record == null) {
            return null;
        }
        long now = System.currentTimeMillis() / 1000;
        return new JSONObject(record.toString()).put("now_time", now)
                .put("is_expired", record.optLong("current_vip_end") > now ? 0 : 1);
    }

    private static JSONObject dicts(String account) throws Exception {
        Set<String> on = account == null ? null : ON.get(account);
        JSONArray list = new JSONArray();
        synchronized (DICTS) {
            for (Map.Entry<String, String[]> d : DICTS.entrySet()) {
                list.put(new JSONObject().put("id", d.getKey()).put("name", d.getValue()[0]).put("desc", d.getValue()[1])
                        .put("example", d.getValue()[2]).put("count", Integer.parseInt(d.getValue()[3]))
                        .put("status", on != null && on.contains(d.getKey()) ? 1 : 0));
            }
        }
        return new JSONObject().put("list", list);
    }

    private static String ok(JSONObject data) throws Exception {
        return new JSONObject().put("errno", 0).put("errmsg", "ok").put("data", data == null ? JSONObject.NULL : data).toString();
    }

    private static String error(int errno, String message) throws Exception {
        return new JSONObject().put("errno", errno).put("errmsg", message).put("data", JSONObject.NULL).toString();
    }

    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
