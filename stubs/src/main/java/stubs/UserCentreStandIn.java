// Stands in for the user centre's web service (rest.properties webservice.url, http://localhost:18080/webservice;
// 003 util.http.GSXService, used by util.rest.RestUtils.createStudent/addRole), plainly: every call is a form POST
// to /webservice/<controller>/<action>.
// POST /webservice/auth/login (app_id, app_key) answers {"code":0,"data":{"auth_token":"<token>"}}, a new token each
// time; the other calls need a token it gave (auth_token), else code 1.
// POST /webservice/student/create (mobile, password, realname, ...) registers the mobile as a student and answers
// {"code":0,"msg":"","data":{"user_number":<n>,"mobile":...}}; a mobile already registered answers code 100050.
// POST /webservice/user/addRole (mobile, target_role, ...) gives the registered mobile the role and answers
// {"code":0,"msg":"","data":{"mobile":...,"role":...}}; an unknown mobile answers code 1.
// A missing field answers code 1 with status 400. Nothing is written to the program's database: the user rows are
// the user centre's own.
package stubs;

import static stubs.HttpStandIn.isBlank;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class UserCentreStandIn {

    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();
    private static final Map<String, Long> STUDENTS = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> ROLES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_NUMBER = new AtomicLong(System.currentTimeMillis());

    private UserCentreStandIn() {
    }

    static void addTo(HttpStandIn http) {
        http.route("/webservice/auth/login", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            if (isBlank(p.get("app_id")) || isBlank(p.get("app_key"))) {
                error(exchange, 400, "app_id and app_key are required");
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            TOKENS.add(token);
            HttpStandIn.reply(exchange, 200, "application/json", "{\"code\":0,\"msg\":\"\",\"data\":{\"auth_token\":\"" + token + "\"}}");
        });
        http.route("/webservice/student/create", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            if (!TOKENS.contains(p.get("auth_token"))) {
                error(exchange, 200, "invalid auth_token");
                return;
            }
            String mobile = p.get("mobile");
            if (isBlank(mobile) || isBlank(p.get("password"))) {
                error(exchange, 400, "mobile and password are required");
                return;
            }
            long number = NEXT_NUMBER.getAndIncrement();
            if (STUDENTS.putIfAbsent(mobile, number) != null) {
                HttpStandIn.reply(exchange, 200, "application/json", "{\"code\":100050,\"msg\":\"mobile already registered\"}");
                return;
            }
            ROLES.computeIfAbsent(mobile, m -> ConcurrentHashMap.newKeySet()).add("student");
            HttpStandIn.reply(exchange, 200, "application/json", "{\"code\":0,\"msg\":\"\",\"data\":{\"user_number\":" + number
                    + ",\"mobile\":\"" + mobile + "\"}}");
        });
        http.route("/webservice/user/addRole", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            if (!TOKENS.contains(p.get("auth_token"))) {
                error(exchange, 200, "invalid auth_token");
                return;
            }
            String mobile = p.get("mobile");
            String role = p.get("target_role");
            if (isBlank(mobile) || isBlank(role)) {
                error(exchange, 400, "mobile and target_role are required");
                return;
            }
            Set<String> roles = ROLES.get(mobile);
            if (roles == null) {
                error(exchange, 200, "unknown mobile " + mobile);
                return;
            }
            roles.add(role);
            HttpStandIn.reply(exchange, 200, "application/json", "{\"code\":0,\"msg\":\"\",\"data\":{\"mobile\":\"" + mobile
                    + "\",\"role\":\"" + role + "\"}}");
        });
    }

    private static void error(HttpExchange exchange, int status, String msg) throws IOException {
        HttpStandIn.reply(exchange, status, "application/json", "{\"code\":1,\"msg\":\"" + msg + "\"}");
    }
}
