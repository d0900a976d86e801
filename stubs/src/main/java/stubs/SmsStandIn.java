// Stands in for the SMS gateway (url.properties sms.send.url, http://localhost:18080/sms/send) that 053's
// CommonMsgService sends its texts through: POST /sms/send (form fields mobile, content, and the org_id, type and
// msg_type of the text) keeps the message and answers {"code":0,"msg_id":<n>}, or {"code":1,"msg":...} with status
// 400 when mobile or content is missing. GET /sms/sent?mobile=... lists the messages kept for the mobile (all form
// fields plus msg_id), oldest first.
package stubs;

import static stubs.HttpStandIn.isBlank;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

final class SmsStandIn {

    private static final List<Map<String, String>> SENT = new CopyOnWriteArrayList<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private SmsStandIn() {
    }

    static void addTo(HttpStandIn http) {
        http.route("/sms/send", exchange -> {
            Map<String, String> p = new LinkedHashMap<>(HttpStandIn.params(exchange));
            if (isBlank(p.get("mobile")) || isBlank(p.get("content"))) {
                HttpStandIn.reply(exchange, 400, "application/json", "{\"code\":1,\"msg\":\"mobile and content are required\"}");
                return;
            }
            String id = String.valueOf(NEXT_ID.getAndIncrement());
            p.put("msg_id", id);
            SENT.add(p);
            HttpStandIn.reply(exchange, 200, "application/json", "{\"code\":0,\"msg_id\":" + id + "}");
        });
        http.route("/sms/sent", exchange -> sent(exchange));
    }

    private static void sent(HttpExchange exchange) throws IOException {
        String mobile = HttpStandIn.params(exchange).get("mobile");
        List<Object> items = new ArrayList<>();
        for (Map<String, String> message : SENT) {
            if (mobile == null || mobile.equals(message.get("mobile"))) {
                items.add(message);
            }
        }
        HttpStandIn.reply(exchange, 200, "application/json", HttpStandIn.json(items));
    }
}
