/*
 * Stand-in for the feedback server (stat.kbd-vendor.example/fb/feedback.php): takes a form POST of
 * the user's feedback, keeps each one for the tests, answers 200 when it has content and 400 when
 * the content is empty.
 */
package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FeedbackApi {
    /** The feedback received, each its form fields */
    public static final List<Map<String, String>> FEEDBACK = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private FeedbackApi() {
    }

    static void register() {
        StandInServer.register("stat.kbd-vendor.example/fb/feedback.php", request -> {
            String content = request.param("content");
            if (!"POST".equals(request.method) || content == null || content.trim().isEmpty()) {
                return StandInServer.Reply.status(400);
            }
            FEEDBACK.add(new LinkedHashMap<String, String>(request.params));
            return StandInServer.Reply.text("ok");
        });
    }
}
