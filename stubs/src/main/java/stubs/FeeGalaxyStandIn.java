// Stands in for two services of the operations dashboards (023):
// - the fee service (fee.properties fee.url.search, called by YunyingIndexServiceImpl): POST /fee/record (form:
//   schoolId, courseTypeId, subjectId, amount in fen, incurreTime in epoch ms) stores a cost record; GET /fee/search
//   (courseTypeId, schoolId, subjectId, incrurreStartTime or incurreStartTime, incurreEndTime; each optional) answers
//   the JSON array of the stored records that match every given value, the time inclusive on both ends.
// - Galaxy analytics (galaxy.properties galaxy.url, called by YunyingSystemServiceImpl.syncOpenAppCount):
//   POST /galaxy/event (form: pt as yyyyMMdd, app_type, user_number, event_attr) stores an app event; POST
//   /galaxy/query.json (JSON body with "query") answers the one query form the program sends, "select user_number as
//   number ,count(user_number) as count from formatter.app_event_log where pt='..' and app_type='..' and event_attr
//   not like '%..%' group by user_number", counted over the stored events, as {"code":0,"message":"ok","rows":[{
//   "number":..,"count":..}]}; any other query gets {"code":1,"message":"unsupported query"}.
package stubs;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FeeGalaxyStandIn {

    private static final List<Map<String, String>> FEES = new CopyOnWriteArrayList<>();
    private static final List<Map<String, String>> EVENTS = new CopyOnWriteArrayList<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(1);
    private static final JsonFactory JSON = new JsonFactory();
    private static final Pattern QUERY = Pattern.compile("select user_number as number ,count\\(user_number\\) as count"
            + " from formatter\\.app_event_log where pt='(\\d*)' and app_type='([^']*)' and event_attr not like '%([^%']*)%'"
            + " group by user_number");

    private FeeGalaxyStandIn() {
    }

    static void addTo(HttpStandIn http) {
        http.route("/fee/record", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            try {
                for (String key : new String[] {"schoolId", "courseTypeId", "subjectId", "amount", "incurreTime"}) {
                    Double.parseDouble(p.get(key));
                }
            } catch (RuntimeException e) {
                HttpStandIn.reply(exchange, 400, "text/plain", "schoolId, courseTypeId, subjectId, amount and incurreTime are required numbers");
                return;
            }
            p.put("id", String.valueOf(NEXT_ID.getAndIncrement()));
            FEES.add(p);
            HttpStandIn.reply(exchange, 200, "application/json", "{\"id\":" + p.get("id") + "}");
        });
        http.route("/fee/search", exchange -> {
            Map<String, String> q = HttpStandIn.params(exchange);
            String start = q.containsKey("incrurreStartTime") ? q.get("incrurreStartTime") : q.get("incurreStartTime");
            List<String> rows = new ArrayList<>();
            for (Map<String, String> fee : FEES) {
                long time = Long.parseLong(fee.get("incurreTime"));
                if (same(q, fee, "schoolId") && same(q, fee, "courseTypeId") && same(q, fee, "subjectId")
                        && (start == null || time >= Long.parseLong(start))
                        && (q.get("incurreEndTime") == null || time <= Long.parseLong(q.get("incurreEndTime")))) {
                    rows.add("{\"id\":" + fee.get("id") + ",\"schoolId\":" + fee.get("schoolId") + ",\"courseTypeId\":"
                            + fee.get("courseTypeId") + ",\"subjectId\":" + fee.get("subjectId") + ",\"amount\":"
                            + fee.get("amount") + ",\"incurreTime\":" + time + "}");
                }
            }
            HttpStandIn.reply(exchange, 200, "application/json", "[" + String.join(",", rows) + "]");
        });
        http.route("/galaxy/event", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            try {
                Long.parseLong(p.get("user_number"));
            } catch (RuntimeException e) {
                HttpStandIn.reply(exchange, 400, "text/plain", "user_number is a required number");
                return;
            }
            EVENTS.add(p);
            HttpStandIn.reply(exchange, 200, "application/json", "{\"code\":0}");
        });
        http.route("/galaxy/query.json", exchange -> {
            Matcher m = QUERY.matcher(String.valueOf(query(HttpStandIn.body(exchange))).trim());
            if (!m.matches()) {
                HttpStandIn.reply(exchange, 200, "application/json", "{\"code\":1,\"message\":\"unsupported query\"}");
                return;
            }
            Map<String, Integer> counts = new TreeMap<>();
            for (Map<String, String> e : EVENTS) {
                String attr = e.get("event_attr") == null ? "" : e.get("event_attr");
                if (m.group(1).equals(e.get("pt")) && m.group(2).equals(e.get("app_type")) && !attr.contains(m.group(3))
                        && e.get("user_number") != null) {
                    counts.merge(e.get("user_number"), 1, Integer::sum);
                }
            }
            List<String> rows = new ArrayList<>();
            counts.forEach((number, count) -> rows.add("{\"number\":" + number + ",\"count\":" + count + "}"));
            HttpStandIn.reply(exchange, 200, "application/json",
                    "{\"code\":0,\"message\":\"ok\",\"rows\":[" + String.join(",", rows) + "]}");
        });
    }

    /** A value given in the query must equal the record's (as numbers); an absent one matches all. */
    private static boolean same(Map<String, String> query, Map<String, String> fee, String key) {
        return query.get(key) == null || Double.parseDouble(query.get(key)) == Double.parseDouble(fee.get(key));
    }

    private static String query(String body) throws IOException {
        try (JsonParser parser = JSON.createParser(body)) {
            for (JsonToken t = parser.nextToken(); t != null; t = parser.nextToken()) {
                if (t == JsonToken.FIELD_NAME && "query".equals(parser.getCurrentName())) {
                    parser.nextToken();
                    return parser.getText();
                }
            }
        }
        return null;
    }
}
