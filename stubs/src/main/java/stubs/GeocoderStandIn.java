// Stands in for the Baidu Maps geocoder (config.properties baidu.geocoder.url, called by util.baidu.BaiduMapUtils when
// a student import row has an address): GET /geocoder/v2/?address=&city= answers
// {"status":0,"result":{"location":{"lng":..,"lat":..}}} for a place stored before with POST /geocoder/v2/place
// (address, city, lng, lat), else {"status":1,"msg":"no result"} as the geocoder does for an unknown address.
package stubs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class GeocoderStandIn {

    private static final Map<String, String> PLACES = new ConcurrentHashMap<>();

    private GeocoderStandIn() {
    }

    static void addTo(HttpStandIn http) {
        http.route("/geocoder/v2/place", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            try {
                double lng = Double.parseDouble(p.get("lng"));
                double lat = Double.parseDouble(p.get("lat"));
                PLACES.put(key(p), "{\"lng\":" + lng + ",\"lat\":" + lat + "}");
                HttpStandIn.reply(exchange, 200, "application/json", "{\"status\":0}");
            } catch (RuntimeException e) {
                HttpStandIn.reply(exchange, 400, "application/json", "{\"status\":2,\"msg\":\"lng and lat are required\"}");
            }
        });
        http.route("/geocoder/v2/", exchange -> {
            String location = PLACES.get(key(HttpStandIn.params(exchange)));
            HttpStandIn.reply(exchange, 200, "application/json", location == null ? "{\"status\":1,\"msg\":\"no result\"}"
                    : "{\"status\":0,\"result\":{\"location\":" + location + "}}");
        });
    }

    private static String key(Map<String, String> p) {
        return (p.get("city") == null ? "" : p.get("city")) + "|" + p.get("address");
    }
}
