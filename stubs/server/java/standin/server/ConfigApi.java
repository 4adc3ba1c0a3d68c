/*
 * Stand-in for the config (heartbeat) server msg.example/getmsg: keeps the config items it holds
 * for the app (the operator's, from stubs/server/operator.json; tests add more) and answers each
 * user id with the items it has not yet had, as a JSON array; keeps every query it received.
 */
package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ConfigApi {
    /** The config items (JSON objects with their "type") the server holds */
    public static final List<String> ITEMS = Collections.synchronizedList(new ArrayList<String>());
    /** The query parameters of each getmsg request */
    public static final List<Map<String, String>> QUERIES = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** How many items each user id has had */
    private static final Map<String, Integer> SENT = new HashMap<String, Integer>();

    private ConfigApi() {
    }

    static void register() {
        ITEMS.addAll(StandInServer.operator("config"));
        StandInServer.register("msg.example/getmsg", request -> {
            String id = request.param("id");
            if (id == null || id.isEmpty()) {
                return StandInServer.Reply.status(400);
            }
            QUERIES.add(new HashMap<String, String>(request.params));
            StringBuilder sb = new StringBuilder("[");
            synchronized (ITEMS) {
                int from = SENT.containsKey(id) ? SENT.get(id) : 0;
                for (int i = from; i < ITEMS.size(); i++) {
                    sb.append(i > from ? "," : "").append(ITEMS.get(i));
                }
                SENT.put(id, ITEMS.size());
            }
            return StandInServer.Reply.json(sb.append("]").toString());
        });
    }
}
