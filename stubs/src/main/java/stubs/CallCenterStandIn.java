// Stands in for the call centre that 049's sal.callservice calls (callservice.properties, http://localhost:18080):
// - the internal call service: GET /callservice/makecall (callSubscriber, calledParty, callType, timeStamp, sign, and
//   the optional subscriberNumber, calledPartyMobile) keeps the call and answers {"status":200,"callId":<n>}, or
//   {"status":400,"error":...} when a required field is missing; GET /callservice/calls?callSubscriber=... lists the
//   calls kept for the subscriber (all fields plus callId), oldest first.
// - the Ronglian two-way call-back REST API under /ronglian/<version>/SubAccounts/<sid>/Calls/: Callback (JSON body
//   from, to, customerSerNum, fromSerNum, userData) keeps the call and answers {"statusCode":"000000","CallBack":
//   {"callSid","orderId","dateCreated"}}; CallCancel (callSid) marks a call that has not ended as cancelled. Errors
//   answer another statusCode with a statusMsg. Signatures are not checked.
// - what the platform does on its own, asked for here: POST /ronglian/hangup?callSid=..&byetype=..&duration=..
//   [&record=1] ends the call and answers its bill (the CDR JSON that the platform posts to the application's bill
//   address: orderid, recordurl, callerCdr for the leg to "from", calledCdr for the leg to "to", userData as sent);
//   GET /ronglian/call?callSid=.. shows a kept call with its state (placed, cancelled, ended). Recordings are not
//   kept: the record URL only names the call.
package stubs;

import static stubs.HttpStandIn.isBlank;
import static stubs.HttpStandIn.json;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

final class CallCenterStandIn {

    private static final List<Map<String, String>> MADE = new CopyOnWriteArrayList<>();
    private static final Map<String, Map<String, String>> CALL_BACKS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(1);
    private static final JsonFactory JSON = new JsonFactory();

    private CallCenterStandIn() {
    }

    static void addTo(HttpStandIn http) {
        http.route("/callservice/makecall", exchange -> {
            Map<String, String> p = new LinkedHashMap<>(HttpStandIn.params(exchange));
            for (String field : new String[] {"callSubscriber", "calledParty", "timeStamp", "sign"}) {
                if (isBlank(p.get(field))) {
                    HttpStandIn.reply(exchange, 200, "application/json",
                            "{\"status\":400,\"error\":" + json(field + " is required") + "}");
                    return;
                }
            }
            String id = String.valueOf(NEXT_ID.getAndIncrement());
            p.put("callId", id);
            MADE.add(p);
            HttpStandIn.reply(exchange, 200, "application/json", "{\"status\":200,\"callId\":" + id + "}");
        });
        http.route("/callservice/calls", exchange -> {
            String subscriber = HttpStandIn.params(exchange).get("callSubscriber");
            List<Object> items = new ArrayList<>();
            for (Map<String, String> call : MADE) {
                if (subscriber == null || subscriber.equals(call.get("callSubscriber"))) {
                    items.add(call);
                }
            }
            HttpStandIn.reply(exchange, 200, "application/json", json(items));
        });
        http.route("/ronglian/hangup", CallCenterStandIn::hangup);
        http.route("/ronglian/call", exchange -> {
            Map<String, String> call = CALL_BACKS.get(String.valueOf(HttpStandIn.params(exchange).get("callSid")));
            if (call == null) {
                HttpStandIn.reply(exchange, 404, "text/plain", "no such call");
            } else {
                HttpStandIn.reply(exchange, 200, "application/json", json(call));
            }
        });
        http.route("/ronglian/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String[] parts = path.split("/");
            // /ronglian/<version>/SubAccounts/<sid>/Calls/<action>
            if (parts.length != 7 || !"SubAccounts".equals(parts[3]) || !"Calls".equals(parts[5])) {
                HttpStandIn.reply(exchange, 404, "text/plain", "no such path " + path);
                return;
            }
            Map<String, String> body = readJson(HttpStandIn.body(exchange));
            if ("Callback".equals(parts[6])) {
                callBack(exchange, parts[4], body);
            } else if ("CallCancel".equals(parts[6])) {
                cancel(exchange, body);
            } else {
                HttpStandIn.reply(exchange, 404, "text/plain", "no such action " + parts[6]);
            }
        });
    }

    private static void callBack(HttpExchange exchange, String subAccount, Map<String, String> body) throws IOException {
        if (isBlank(body.get("from")) || isBlank(body.get("to"))) {
            error(exchange, "111107", "from and to are required");
            return;
        }
        Map<String, String> call = new LinkedHashMap<>(body);
        call.put("callSid", UUID.randomUUID().toString().replace("-", ""));
        call.put("orderId", "CM" + NEXT_ID.getAndIncrement());
        call.put("subId", subAccount);
        call.put("dateCreated", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        call.put("state", "placed");
        CALL_BACKS.put(call.get("callSid"), call);
        HttpStandIn.reply(exchange, 200, "application/json", "{\"statusCode\":\"000000\",\"CallBack\":{\"callSid\":"
                + json(call.get("callSid")) + ",\"orderId\":" + json(call.get("orderId")) + ",\"dateCreated\":"
                + json(call.get("dateCreated")) + "}}");
    }

    private static void cancel(HttpExchange exchange, Map<String, String> body) throws IOException {
        Map<String, String> call = CALL_BACKS.get(String.valueOf(body.get("callSid")));
        if (call == null) {
            error(exchange, "111111", "no such call");
        } else if ("ended".equals(call.get("state"))) {
            error(exchange, "111112", "the call has ended");
        } else {
            call.put("state", "cancelled");
            HttpStandIn.reply(exchange, 200, "application/json", "{\"statusCode\":\"000000\"}");
        }
    }

    private static synchronized void hangup(HttpExchange exchange) throws IOException {
        Map<String, String> p = HttpStandIn.params(exchange);
        Map<String, String> call = CALL_BACKS.get(String.valueOf(p.get("callSid")));
        if (call == null) {
            HttpStandIn.reply(exchange, 404, "text/plain", "no such call");
            return;
        }
        if ("ended".equals(call.get("state"))) {
            HttpStandIn.reply(exchange, 409, "text/plain", "the call has ended");
            return;
        }
        call.put("state", "ended");
        String byetype = p.getOrDefault("byetype", "1");
        int duration = Integer.parseInt(p.getOrDefault("duration", "0"));
        boolean connected = "1".equals(byetype) || "2".equals(byetype);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String begin = call.get("dateCreated");
        String end;
        try {
            end = format.format(new Date(format.parse(begin).getTime() + duration * 1000L));
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
        String caller = leg(call, call.get("fromSerNum"), call.get("from"), byetype, begin, end, duration);
        String called = leg(call, call.get("customerSerNum"), call.get("to"), byetype, connected ? begin : "",
                connected ? end : "", connected ? duration : 0);
        String record = connected && "1".equals(p.get("record"))
                ? HttpStandIn.base(exchange) + "/ronglian/record/" + call.get("callSid") + ".wav" : "";
        HttpStandIn.reply(exchange, 200, "application/json", "{\"orderid\":" + json(call.get("orderId"))
                + ",\"recordurl\":" + json(record) + ",\"callerCdr\":" + caller + ",\"calledCdr\":" + called + "}");
    }

    /** One leg of the bill: the platform rings "called", showing "caller". */
    private static String leg(Map<String, String> call, String caller, String called, String byetype, String start,
            String end, int duration) {
        Map<String, String> leg = new LinkedHashMap<>();
        leg.put("appId", "");
        leg.put("subId", call.get("subId"));
        leg.put("callSid", call.get("callSid"));
        leg.put("caller", caller == null ? "" : caller);
        leg.put("called", called);
        leg.put("beginCallTime", call.get("dateCreated"));
        leg.put("ringingBeginTime", call.get("dateCreated"));
        leg.put("ringingEndTime", start);
        leg.put("starttime", start);
        leg.put("endtime", end);
        leg.put("duration", String.valueOf(duration));
        leg.put("byetype", byetype);
        leg.put("lineNumber", "");
        leg.put("lostRate", "0.00");
        leg.put("userData", call.get("userData") == null ? "" : call.get("userData"));
        return json(leg);
    }

    private static void error(HttpExchange exchange, String code, String message) throws IOException {
        HttpStandIn.reply(exchange, 200, "application/json",
                "{\"statusCode\":" + json(code) + ",\"statusMsg\":" + json(message) + "}");
    }

    /** The top-level fields of a JSON object, as text (null values left out). */
    private static Map<String, String> readJson(String body) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        try (JsonParser parser = JSON.createParser(body)) {
            if (parser.nextToken() != JsonToken.START_OBJECT) {
                return fields;
            }
            while (parser.nextToken() == JsonToken.FIELD_NAME) {
                String name = parser.getCurrentName();
                JsonToken value = parser.nextToken();
                if (value == JsonToken.START_OBJECT || value == JsonToken.START_ARRAY) {
                    parser.skipChildren();
                } else if (value != JsonToken.VALUE_NULL) {
                    fields.put(name, parser.getText());
                }
            }
        }
        return fields;
    }
}
