// Stands in for the websocket ("CC") server of the WeChat live lessons (073 sal.vzhibo.util.WebSocketUtil;
// config.properties cc_api_url, http://localhost:18080/cc). POST /cc/token (lesson_id, device_id) issues and keeps the
// token a device connects with (data: the token); POST /cc/push (device_ids comma-separated, message: a JSON text)
// keeps the notice for each device (data: the number of devices); GET /cc/pushed (device_id) lists the notices kept
// for a device, oldest first. Replies are {"code":..,"msg":..,"data":..}, code 0 on success, 1 on a missing field.
package stubs;

import static stubs.HttpStandIn.isBlank;
import static stubs.HttpStandIn.json;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class CcStandIn {

    /** token -> "lessonId#deviceId" */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    /** device id -> notices (JSON texts) */
    private static final Map<String, List<String>> PUSHED = new ConcurrentHashMap<>();

    private CcStandIn() {
    }

    static void addTo(HttpStandIn http) {
        http.route("/cc/token", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            if (isBlank(p.get("lesson_id")) || isBlank(p.get("device_id"))) {
                reply(exchange, 1, "lesson_id and device_id are required", "null");
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            TOKENS.put(token, p.get("lesson_id") + "#" + p.get("device_id"));
            reply(exchange, 0, "", json(token));
        });
        http.route("/cc/push", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            if (isBlank(p.get("device_ids")) || isBlank(p.get("message"))) {
                reply(exchange, 1, "device_ids and message are required", "null");
                return;
            }
            String[] ids = p.get("device_ids").split(",");
            for (String id : ids) {
                PUSHED.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>()).add(p.get("message"));
            }
            reply(exchange, 0, "", String.valueOf(ids.length));
        });
        http.route("/cc/pushed", exchange -> {
            List<String> notices = PUSHED.getOrDefault(HttpStandIn.params(exchange).get("device_id"), List.of());
            reply(exchange, 0, "", "[" + String.join(",", notices) + "]");
        });
    }

    private static void reply(HttpExchange exchange, int code, String msg, String dataJson) throws IOException {
        HttpStandIn.reply(exchange, 200, "application/json",
                "{\"code\":" + code + ",\"msg\":" + json(msg) + ",\"data\":" + dataJson + "}");
    }
}
