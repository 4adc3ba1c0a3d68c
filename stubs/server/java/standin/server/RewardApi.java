/*
 * Stand-in for the reward campaign server campaign.example/app_recommen/campaing/: "info" answers
 * the campaigns it holds (the operator's, from stubs/server/operator.json; tests add more: id,
 * theme, title, ad_url, point, notify, remind), each
 * with its theme's URL and the asking user's points; "theme?id=" answers a campaign theme's JSON;
 * "apply" takes a user's claim of a campaign's theme. Keeps the claims it received.
 */
package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RewardApi {
    private static final String HOST = "campaign.example/app_recommen/campaing/";
    /** The campaigns running (JSON objects) */
    public static final List<String> CAMPAIGNS = Collections.synchronizedList(new ArrayList<String>());
    /** Each user's points */
    public static final Map<String, Integer> POINTS = Collections.synchronizedMap(new HashMap<String, Integer>());
    /** The claims received: their query parameters */
    public static final List<Map<String, String>> APPLIED = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private RewardApi() {
    }

    private static JSONObject campaign(String key, String value) throws Exception {
        synchronized (CAMPAIGNS) {
            for (String c : CAMPAIGNS) {
                JSONObject o = new JSONObject(c);
                if (value != null && value.equals(o.optString(key))) {
                    return o;
                }
            }
        }
        return null;
    }

    private static void register(String path, StandInServer.Api api) {
        StandInServer.register(HOST + path, api);
    }

    static void register() {
        CAMPAIGNS.addAll(StandInServer.operator("campaigns"));
        register("info", request -> {
            Integer points = POINTS.get(request.param("uu"));
            JSONArray list = new JSONArray();
            synchronized (CAMPAIGNS) {
                for (String c : CAMPAIGNS) {
                    JSONObject o = new JSONObject(c);
                    o.put("theme_url", "http://" + HOST + "theme?id=" + o.getString("theme"));
                    o.put("user_point", points == null ? 0 : points);
                    list.put(o);
                }
            }
            return StandInServer.Reply.json(new JSONObject().put("campaigns", list).toString());
        });
        register("theme", request -> {
            JSONObject c = campaign("theme", request.param("id"));
            if (c == null) {
                return StandInServer.Reply.status(404);
            }
            JSONObject data = new JSONObject().put("identifier", c.getString("theme")).put("title", c.optString("title"))
                    .put("banner", "http://" + HOST + "banner_" + c.getString("theme") + ".png");
            return StandInServer.Reply.json(new JSONObject().put("data", data).toString());
        });
        register("apply", request -> {
            if (campaign("id", request.param("campaign_id")) == null || request.param("uu") == null) {
                return StandInServer.Reply.status(400);
            }
            APPLIED.add(new HashMap<String, String>(request.params));
            return StandInServer.Reply.json("{\"result\":\"ok\"}");
        });
    }
}
