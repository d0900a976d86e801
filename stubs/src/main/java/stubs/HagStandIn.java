// Stands in for HAG, the resource (entity list) service (hag.properties hag.http.url.downloadList,
// http://localhost:18080/hag/downloadList), as plainly as a sign-in stand-in: POST /hag/addEntity (form fields
// resource, name) adds the name to the resource's list and answers {"status":0}; POST /hag/delEntity (same
// fields) removes every copy of the name from the list and answers {"status":0}; POST /hag/downloadList (form
// field resource) answers {"status":0,"data":[names, oldest first],"errorcode":null}, or status 1 with errorcode
// "resource is required" when resource is missing. Nothing is kept across starts, so a resource lists nothing
// until names are added.
package stubs;

import static stubs.HttpStandIn.isBlank;
import static stubs.HttpStandIn.json;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class HagStandIn {

    private static final Map<String, List<String>> RESOURCES = new ConcurrentHashMap<>();

    private HagStandIn() {
    }

    static void addTo(HttpStandIn http) {
        http.route("/hag/addEntity", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            String resource = p.get("resource");
            String name = p.get("name");
            if (isBlank(resource) || isBlank(name)) {
                HttpStandIn.reply(exchange, 400, "application/json",
                        "{\"status\":1,\"errorcode\":\"resource and name are required\"}");
                return;
            }
            RESOURCES.computeIfAbsent(resource, r -> new CopyOnWriteArrayList<>()).add(name);
            HttpStandIn.reply(exchange, 200, "application/json", "{\"status\":0}");
        });
        http.route("/hag/delEntity", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            String resource = p.get("resource");
            String name = p.get("name");
            if (isBlank(resource) || isBlank(name)) {
                HttpStandIn.reply(exchange, 400, "application/json",
                        "{\"status\":1,\"errorcode\":\"resource and name are required\"}");
                return;
            }
            List<String> names = RESOURCES.get(resource);
            if (names != null) {
                names.removeIf(name::equals);
            }
            HttpStandIn.reply(exchange, 200, "application/json", "{\"status\":0}");
        });
        http.route("/hag/downloadList", exchange -> {
            String resource = HttpStandIn.params(exchange).get("resource");
            if (isBlank(resource)) {
                HttpStandIn.reply(exchange, 400, "application/json",
                        "{\"status\":1,\"data\":[],\"errorcode\":\"resource is required\"}");
                return;
            }
            HttpStandIn.reply(exchange, 200, "application/json", "{\"status\":0,\"data\":"
                    + json(RESOURCES.getOrDefault(resource, new ArrayList<>())) + ",\"errorcode\":null}");
        });
    }
}
