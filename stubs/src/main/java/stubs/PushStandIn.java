// Stands in for the push platform (push.properties push.platform.url, http://localhost:18080/push) and the
// long-connection platform (push.link.url, http://localhost:18080/connect) that 063's sal.push.api.PushApi calls.
// Devices and sessions are what an app registered (the app's part, done here by a POST): /push/device/bind and
// /connect/session/bind (user_id "orgId" or "orgId_cascadeId", device_id, device_type, biz_type), /.../unbind
// (device_id). /push/device/list (user_id, biz_type) lists the bound devices of the user, of all its accounts
// when user_id has no "_"; /connect/session/list (user_ids, comma-separated, biz_type) the sessions of those users.
// /push/send and /connect/send keep what they were asked to deliver (all form fields), listed again by
// /push/sent and /connect/sent (user_id). Replies are {"code":1,"data":..}; code 0 with a msg on a missing field.
package stubs;

import static stubs.HttpStandIn.answer;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class PushStandIn {

    /** device id -> binding (userId, deviceId, deviceType, bizType), per platform */
    private static final Map<String, Map<String, Object>> PUSH_DEVICES = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> LINK_SESSIONS = new ConcurrentHashMap<>();
    private static final List<Map<String, Object>> PUSHED = new CopyOnWriteArrayList<>();
    private static final List<Map<String, Object>> SENT = new CopyOnWriteArrayList<>();

    private PushStandIn() {
    }

    static void addTo(HttpStandIn http) {
        http.route("/push/device/bind", exchange -> bind(exchange, PUSH_DEVICES));
        http.route("/push/device/unbind", exchange -> unbind(exchange, PUSH_DEVICES));
        http.route("/push/device/list", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            String uid = p.get("user_id");
            if (uid == null || uid.isEmpty()) {
                answer(exchange, 0, "user_id is required", null);
                return;
            }
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> device : PUSH_DEVICES.values()) {
                String user = (String) device.get("userId");
                boolean mine = user.equals(uid) || (!uid.contains("_") && user.startsWith(uid + "_"));
                if (mine && sameBiz(device, p.get("biz_type"))) {
                    list.add(device);
                }
            }
            answer(exchange, 1, "", list);
        });
        http.route("/push/send", exchange -> keep(exchange, PUSHED));
        http.route("/push/sent", exchange -> sent(exchange, PUSHED));

        http.route("/connect/session/bind", exchange -> bind(exchange, LINK_SESSIONS));
        http.route("/connect/session/unbind", exchange -> unbind(exchange, LINK_SESSIONS));
        http.route("/connect/session/list", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            String uids = p.get("user_ids");
            if (uids == null || uids.isEmpty()) {
                answer(exchange, 0, "user_ids is required", null);
                return;
            }
            List<String> wanted = Arrays.asList(uids.split(","));
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> session : LINK_SESSIONS.values()) {
                if (wanted.contains(session.get("userId")) && sameBiz(session, p.get("biz_type"))) {
                    list.add(session);
                }
            }
            answer(exchange, 1, "", list);
        });
        http.route("/connect/send", exchange -> keep(exchange, SENT));
        http.route("/connect/sent", exchange -> sent(exchange, SENT));
    }

    private static void bind(HttpExchange exchange, Map<String, Map<String, Object>> into) throws IOException {
        Map<String, String> p = HttpStandIn.params(exchange);
        if (p.get("user_id") == null || p.get("device_id") == null) {
            answer(exchange, 0, "user_id and device_id are required", null);
            return;
        }
        Map<String, Object> binding = new LinkedHashMap<>();
        binding.put("userId", p.get("user_id"));
        binding.put("deviceId", p.get("device_id"));
        binding.put("deviceType", p.get("device_type"));
        binding.put("bizType", p.get("biz_type"));
        into.put(p.get("device_id"), binding);
        answer(exchange, 1, "", binding);
    }

    private static void unbind(HttpExchange exchange, Map<String, Map<String, Object>> from) throws IOException {
        String deviceId = HttpStandIn.params(exchange).get("device_id");
        answer(exchange, 1, "", deviceId == null ? null : from.remove(deviceId));
    }

    private static boolean sameBiz(Map<String, Object> binding, String bizType) {
        return bizType == null || binding.get("bizType") == null || bizType.equals(binding.get("bizType"));
    }

    private static void keep(HttpExchange exchange, List<Map<String, Object>> into) throws IOException {
        Map<String, String> p = HttpStandIn.params(exchange);
        if (p.get("user_id") == null || p.get("device_id") == null) {
            answer(exchange, 0, "user_id and device_id are required", null);
            return;
        }
        into.add(new LinkedHashMap<String, Object>(p));
        answer(exchange, 1, "", into.size());
    }

    private static void sent(HttpExchange exchange, List<Map<String, Object>> from) throws IOException {
        String uid = HttpStandIn.params(exchange).get("user_id");
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> record : from) {
            if (uid == null || uid.equals(record.get("user_id"))) {
                list.add(record);
            }
        }
        answer(exchange, 1, "", list);
    }
}
