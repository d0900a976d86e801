// Stands in for the short-URL service (url.properties shorturl.create.url, called by util.ShortUrlUtil):
// POST /shorturl/create with form field url answers the short link as the plain body, and GET /s/<id> of that
// link redirects to the long URL stored for it.
package stubs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class ShortUrlStandIn {

    private static final Map<String, String> LONG_URLS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private ShortUrlStandIn() {
    }

    static void addTo(HttpStandIn http) {
        http.route("/shorturl/create", exchange -> {
            String url = HttpStandIn.params(exchange).get("url");
            if (url == null || url.isEmpty()) {
                HttpStandIn.reply(exchange, 400, "text/plain", "url is required");
                return;
            }
            String id = Long.toString(NEXT_ID.getAndIncrement(), 36);
            LONG_URLS.put(id, url);
            HttpStandIn.reply(exchange, 200, "text/plain", HttpStandIn.base(exchange) + "/s/" + id);
        });
        http.route("/s/", exchange -> {
            String id = exchange.getRequestURI().getPath().substring("/s/".length());
            String url = LONG_URLS.get(id);
            if (url == null) {
                HttpStandIn.reply(exchange, 404, "text/plain", "no short link " + id);
            } else {
                HttpStandIn.redirect(exchange, url);
            }
        });
    }
}
