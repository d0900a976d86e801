// Stands in for WeChat's official-account platform as the program's third-party platform ("component") uses it
// (074 sal.wechat; wechat.properties wechat.api.url http://localhost:18080/wechat-api for api.weixin.qq.com and
// wechat.mp.url http://localhost:18080/wechat-mp for mp.weixin.qq.com). Accounts, their followers and their
// authorisation of the platform are what WeChat's users did, told here by POSTs of JSON:
//   /wechat-api/standin/authorize {appid, user_name, nick_name, service_type, verify_type, func_info:[ids]}: the
//     account authorises the platform; answers {authorizer_appid, authorizer_refresh_token, authorization_code};
//   /wechat-api/standin/follow {appid, openid, nickname, sex, city, province, country, headimgurl} and
//     /wechat-api/standin/unfollow {appid, openid}: a WeChat user follows / leaves the account;
//   GET /wechat-api/standin/state?appid=: what the account was sent and holds: menu, customer-service messages,
//     template messages, templates added, QR codes, remarks.
// The platform's API (JSON in and out, errcode/errmsg as WeChat's): component/api_component_token (a
// component_access_token), component/api_authorizer_token (an account's access token for its refresh token),
// component/api_get_authorizer_info, component/api_query_auth; with an account's access_token: user/get,
// user/info, user/info/updateremark, message/custom/send, template/api_add_template, message/template/send,
// menu/create, menu/get, menu/delete, qrcode/create, media/upload (multipart "media"), media/get, ticket/getticket.
// A token that was not issued here answers 40001. /wechat-mp/cgi-bin/showqrcode?ticket= gives the PNG of the QR code
// of a ticket (encoding the code's url). State is kept in memory.
package stubs;

import static stubs.HttpStandIn.json;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

final class WechatStandIn {

    /**
     * Only reported as expires_in; no token, ticket or authorization code issued here is ever
     * checked for age or replaced, unlike WeChat, where access tokens lapse after 7200 seconds.
     */
    private static final long TOKEN_SECONDS = 7200;
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    /** An authorised account and what it holds. */
    private static final class Account {
        final String appId;
        final Map<String, Object> profile;
        final String refreshToken = "refresh@" + UUID.randomUUID();
        final Map<String, Map<String, Object>> fans = new ConcurrentHashMap<>();
        final List<String> followOrder = new CopyOnWriteArrayList<>();
        final Map<String, String> remarks = new ConcurrentHashMap<>();
        final List<Object> messages = new CopyOnWriteArrayList<>();
        final List<Object> templateMessages = new CopyOnWriteArrayList<>();
        final Map<String, String> templates = new ConcurrentHashMap<>();
        final List<Object> qrcodes = new CopyOnWriteArrayList<>();
        volatile Object menu;

        Account(String appId, Map<String, Object> profile) {
            this.appId = appId;
            this.profile = profile;
        }
    }

    private static final class Media {
        final String type;
        final byte[] bytes;

        Media(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    /** access token -> app id */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, String> COMPONENT_TOKENS = new ConcurrentHashMap<>();
    /** authorization code -> app id */
    private static final Map<String, String> AUTH_CODES = new ConcurrentHashMap<>();
    /** ticket -> QR code url */
    private static final Map<String, String> QR_TICKETS = new ConcurrentHashMap<>();
    private static final Map<String, Media> MEDIA = new ConcurrentHashMap<>();

    private WechatStandIn() {
    }

    static void addTo(HttpStandIn http) {
        http.route("/wechat-api/", WechatStandIn::api);
        http.route("/wechat-mp/cgi-bin/showqrcode", WechatStandIn::showQrCode);
    }

    private static void api(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/wechat-api".length());
        Map<String, String> query = HttpStandIn.params(exchange);
        if (path.startsWith("/standin/")) {
            standIn(exchange, path, query);
        } else if (path.startsWith("/cgi-bin/component/")) {
            component(exchange, path, query);
        } else {
            Account account = account(exchange, query);
            if (account != null) {
                accountApi(exchange, path, query, account);
            }
        }
    }

    // ---- what WeChat's users did

    private static void standIn(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (path.equals("/standin/state")) {
            Account account = ACCOUNTS.get(String.valueOf(query.get("appid")));
            if (account == null) {
                error(exchange, 40013, "invalid appid");
                return;
            }
            Map<String, Object> state = new LinkedHashMap<>();
            state.put("menu", account.menu);
            state.put("messages", account.messages);
            state.put("templateMessages", account.templateMessages);
            state.put("templates", account.templates);
            state.put("qrcodes", account.qrcodes);
            state.put("remarks", account.remarks);
            ok(exchange, state);
            return;
        }
        Map<String, Object> body = object(HttpStandIn.body(exchange));
        String appId = string(body.get("appid"));
        if (appId == null || appId.isEmpty()) {
            error(exchange, 40013, "invalid appid");
            return;
        }
        if (path.equals("/standin/authorize")) {
            Account account = new Account(appId, body);
            ACCOUNTS.put(appId, account);
            String code = "code@" + UUID.randomUUID();
            AUTH_CODES.put(code, appId);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("authorizer_appid", appId);
            answer.put("authorizer_refresh_token", account.refreshToken);
            answer.put("authorization_code", code);
            ok(exchange, answer);
            return;
        }
        Account account = ACCOUNTS.get(appId);
        String openId = string(body.get("openid"));
        if (account == null || openId == null || openId.isEmpty()) {
            error(exchange, 40003, "invalid openid or appid");
            return;
        }
        if (path.equals("/standin/follow")) {
            Map<String, Object> fan = new LinkedHashMap<>(body);
            fan.remove("appid");
            fan.put("subscribe", 1L);
            fan.put("subscribe_time", System.currentTimeMillis() / 1000);
            account.fans.put(openId, fan);
            account.followOrder.remove(openId);
            account.followOrder.add(openId);
            ok(exchange, new LinkedHashMap<>());
        } else if (path.equals("/standin/unfollow")) {
            Map<String, Object> fan = account.fans.get(openId);
            if (fan != null) {
                fan.put("subscribe", 0L);
            }
            account.followOrder.remove(openId);
            ok(exchange, new LinkedHashMap<>());
        } else {
            error(exchange, 40066, "invalid url");
        }
    }

    // ---- the platform's own API

    private static void component(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        Map<String, Object> body = object(HttpStandIn.body(exchange));
        if (path.equals("/cgi-bin/component/api_component_token")) {
            // WeChat also needs component_appsecret and checks the verify ticket it pushed; this
            // stub checks only that component_appid and component_verify_ticket are present, and
            // ignores any secret.
            if (string(body.get("component_appid")) == null || string(body.get("component_verify_ticket")) == null) {
                error(exchange, 61004, "component_appid and component_verify_ticket are required");
                return;
            }
            String token = "component@" + UUID.randomUUID();
            COMPONENT_TOKENS.put(token, string(body.get("component_appid")));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("component_access_token", token);
            answer.put("expires_in", TOKEN_SECONDS);
            ok(exchange, answer);
            return;
        }
        if (!COMPONENT_TOKENS.containsKey(String.valueOf(query.get("component_access_token")))) {
            error(exchange, 40001, "invalid credential, component_access_token is invalid");
            return;
        }
        if (path.equals("/cgi-bin/component/api_query_auth")) {
            // Codes in AUTH_CODES are never removed, so one code can be redeemed again at any
            // later time, whereas WeChat's authorization codes expire.
            String appId = AUTH_CODES.get(String.valueOf(body.get("authorization_code")));
            if (appId == null) {
                error(exchange, 61010, "code is invalid");
                return;
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("authorization_info", authorization(ACCOUNTS.get(appId), true));
            ok(exchange, answer);
            return;
        }
        Account account = ACCOUNTS.get(String.valueOf(body.get("authorizer_appid")));
        if (account == null) {
            error(exchange, 61003, "component is not authorized by this account");
            return;
        }
        if (path.equals("/cgi-bin/component/api_authorizer_token")) {
            if (!account.refreshToken.equals(body.get("authorizer_refresh_token"))) {
                error(exchange, 61023, "refresh_token is invalid");
                return;
            }
            Map<String, Object> tokens = authorization(account, true);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("authorizer_access_token", tokens.get("authorizer_access_token"));
            answer.put("expires_in", TOKEN_SECONDS);
            answer.put("authorizer_refresh_token", account.refreshToken);
            ok(exchange, answer);
        } else if (path.equals("/cgi-bin/component/api_get_authorizer_info")) {
            Map<String, Object> p = account.profile;
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("nick_name", p.get("nick_name"));
            info.put("user_name", p.get("user_name"));
            info.put("service_type_info", idOf(p.get("service_type"), 2L));
            info.put("verify_type_info", idOf(p.get("verify_type"), 0L));
            info.put("qrcode_url", HttpStandIn.base(exchange) + "/wechat-mp/cgi-bin/showqrcode?ticket=" + account.appId);
            QR_TICKETS.put(account.appId, "http://weixin.qq.com/r/" + account.appId);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("authorizer_info", info);
            answer.put("authorization_info", authorization(account, false));
            ok(exchange, answer);
        } else {
            error(exchange, 40066, "invalid url");
        }
    }

    /** The account's authorisation; with a newly issued access token when asked. */
    private static Map<String, Object> authorization(Account account, boolean newToken) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("authorizer_appid", account.appId);
        if (newToken) {
            String token = "token@" + UUID.randomUUID();
            TOKENS.put(token, account.appId);
            info.put("authorizer_access_token", token);
            info.put("expires_in", TOKEN_SECONDS);
            info.put("authorizer_refresh_token", account.refreshToken);
        }
        List<Object> funcs = new ArrayList<>();
        Object ids = account.profile.get("func_info");
        if (ids instanceof List) {
            for (Object id : (List<?>) ids) {
                Map<String, Object> category = new LinkedHashMap<>();
                category.put("id", id);
                Map<String, Object> func = new LinkedHashMap<>();
                func.put("funcscope_category", category);
                funcs.add(func);
            }
        }
        info.put("func_info", funcs);
        return info;
    }

    // ---- an account's API

    private static Account account(HttpExchange exchange, Map<String, String> query) throws IOException {
        String appId = TOKENS.get(String.valueOf(query.get("access_token")));
        Account account = appId == null ? null : ACCOUNTS.get(appId);
        if (account == null) {
            error(exchange, 40001, "invalid credential, access_token is invalid or not latest");
        }
        return account;
    }

    private static void accountApi(HttpExchange exchange, String path, Map<String, String> query, Account account)
            throws IOException {
        switch (path) {
        case "/cgi-bin/user/get":
            userList(exchange, query.get("next_openid"), account);
            break;
        case "/cgi-bin/user/info":
            userInfo(exchange, query.get("openid"), account);
            break;
        case "/cgi-bin/user/info/updateremark": {
            Map<String, Object> body = object(HttpStandIn.body(exchange));
            String openId = string(body.get("openid"));
            if (openId == null || !account.fans.containsKey(openId)) {
                error(exchange, 40003, "invalid openid");
                return;
            }
            account.remarks.put(openId, String.valueOf(body.get("remark")));
            ok(exchange, new LinkedHashMap<>());
            break;
        }
        case "/cgi-bin/message/custom/send": {
            Map<String, Object> body = object(HttpStandIn.body(exchange));
            // WeChat sends customer-service messages only to a follower who messaged the account
            // within the last 48 hours (else errcode 45015); this stub checks only that the openid
            // follows.
            if (!follows(account, string(body.get("touser")))) {
                error(exchange, 43004, "require subscribe");
                return;
            }
            account.messages.add(body);
            ok(exchange, new LinkedHashMap<>());
            break;
        }
        case "/cgi-bin/template/api_add_template": {
            Map<String, Object> body = object(HttpStandIn.body(exchange));
            String shortId = string(body.get("template_id_short"));
            if (shortId == null || shortId.isEmpty()) {
                error(exchange, 40037, "invalid template_id");
                return;
            }
            String id = account.templates.computeIfAbsent(shortId, k -> "tpl-" + NEXT_ID.getAndIncrement());
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("template_id", id);
            ok(exchange, answer);
            break;
        }
        case "/cgi-bin/message/template/send": {
            Map<String, Object> body = object(HttpStandIn.body(exchange));
            if (!account.templates.containsValue(String.valueOf(body.get("template_id")))) {
                error(exchange, 40037, "invalid template_id");
                return;
            }
            if (!follows(account, string(body.get("touser")))) {
                error(exchange, 43004, "require subscribe");
                return;
            }
            account.templateMessages.add(body);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("msgid", NEXT_ID.getAndIncrement());
            ok(exchange, answer);
            break;
        }
        case "/cgi-bin/menu/create": {
            Object menu = object(HttpStandIn.body(exchange));
            String problem = menuProblem(menu);
            if (problem != null) {
                error(exchange, 40016, problem);
                return;
            }
            account.menu = menu;
            ok(exchange, new LinkedHashMap<>());
            break;
        }
        case "/cgi-bin/menu/get":
            if (account.menu == null) {
                error(exchange, 46003, "menu no exist");
            } else {
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("menu", account.menu);
                ok(exchange, answer);
            }
            break;
        case "/cgi-bin/menu/delete":
            account.menu = null;
            ok(exchange, new LinkedHashMap<>());
            break;
        case "/cgi-bin/qrcode/create":
            qrCode(exchange, account);
            break;
        case "/cgi-bin/media/upload":
            upload(exchange, query.get("type"));
            break;
        case "/cgi-bin/media/get": {
            Media media = MEDIA.get(String.valueOf(query.get("media_id")));
            if (media == null) {
                error(exchange, 40007, "invalid media_id");
                return;
            }
            // Every type but voice is served here as image/jpeg bytes, whereas WeChat answers
            // media/get for a video with JSON that holds a download url.
            exchange.getResponseHeaders().set("Content-Type", "voice".equals(media.type) ? "audio/amr" : "image/jpeg");
            exchange.sendResponseHeaders(200, media.bytes.length);
            exchange.getResponseBody().write(media.bytes);
            break;
        }
        case "/cgi-bin/ticket/getticket": {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("ticket", "jsapi@" + UUID.randomUUID());
            answer.put("expires_in", TOKEN_SECONDS);
            ok(exchange, answer);
            break;
        }
        default:
            error(exchange, 40066, "invalid url");
        }
    }

    private static boolean follows(Account account, String openId) {
        Map<String, Object> fan = openId == null ? null : account.fans.get(openId);
        return fan != null && Long.valueOf(1).equals(fan.get("subscribe"));
    }

    /** The followers from the one after next_openid, 10000 at most. */
    private static void userList(HttpExchange exchange, String next, Account account) throws IOException {
        List<String> all = new ArrayList<>(account.followOrder);
        int from = next == null || next.isEmpty() ? 0 : all.indexOf(next) + 1;
        List<String> page = from <= 0 && next != null && !next.isEmpty() ? new ArrayList<>()
                : new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + 10000, all.size())));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("openid", page);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("total", (long) all.size());
        answer.put("count", (long) page.size());
        answer.put("data", data);
        answer.put("next_openid", page.isEmpty() ? "" : page.get(page.size() - 1));
        ok(exchange, answer);
    }

    private static void userInfo(HttpExchange exchange, String openId, Account account) throws IOException {
        Map<String, Object> fan = openId == null ? null : account.fans.get(openId);
        if (fan == null) {
            error(exchange, 40003, "invalid openid");
            return;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("subscribe", fan.get("subscribe"));
        answer.put("openid", openId);
        if (Long.valueOf(1).equals(fan.get("subscribe"))) {
            answer.put("nickname", fan.get("nickname"));
            answer.put("sex", fan.getOrDefault("sex", 0L));
            // Fixed in this stub: language is always zh_CN and groupid 0, where WeChat gives the
            // follower's own values.
            answer.put("language", "zh_CN");
            answer.put("city", fan.get("city"));
            answer.put("province", fan.get("province"));
            answer.put("country", fan.get("country"));
            answer.put("headimgurl", fan.get("headimgurl"));
            answer.put("subscribe_time", fan.get("subscribe_time"));
            answer.put("remark", account.remarks.getOrDefault(openId, ""));
            answer.put("groupid", 0L);
        }
        ok(exchange, answer);
    }

    /** Null for a menu of 1 to 3 buttons, each named and with a type or 1 to 5 named sub buttons with a type. */
    private static String menuProblem(Object menu) {
        Object buttons = menu instanceof Map ? ((Map<?, ?>) menu).get("button") : null;
        if (!(buttons instanceof List) || ((List<?>) buttons).isEmpty() || ((List<?>) buttons).size() > 3) {
            return "invalid button size";
        }
        for (Object b : (List<?>) buttons) {
            Map<?, ?> button = (Map<?, ?>) b;
            Object subs = button.get("sub_button");
            // Names are only checked to be non-empty; WeChat also limits their length (16 bytes
            // for a top button, 60 for a sub button) and checks the fields each button type needs,
            // such as key or url.
            if (button.get("name") == null || String.valueOf(button.get("name")).isEmpty()) {
                return "invalid button name size";
            }
            if (subs instanceof List && !((List<?>) subs).isEmpty()) {
                if (((List<?>) subs).size() > 5) {
                    return "invalid sub button size";
                }
                for (Object s : (List<?>) subs) {
                    if (((Map<?, ?>) s).get("type") == null || ((Map<?, ?>) s).get("name") == null) {
                        return "invalid sub button type";
                    }
                }
            } else if (button.get("type") == null) {
                return "invalid button type";
            }
        }
        return null;
    }

    private static void qrCode(HttpExchange exchange, Account account) throws IOException {
        Map<String, Object> body = object(HttpStandIn.body(exchange));
        String action = string(body.get("action_name"));
        Object info = body.get("action_info");
        Object scene = info instanceof Map ? ((Map<?, ?>) info).get("scene") : null;
        if (action == null || !(scene instanceof Map)) {
            error(exchange, 40053, "invalid action info");
            return;
        }
        String ticket = "ticket" + NEXT_ID.getAndIncrement() + UUID.randomUUID().toString().replace("-", "");
        String url = "http://weixin.qq.com/q/" + ticket;
        QR_TICKETS.put(ticket, url);
        Map<String, Object> code = new LinkedHashMap<>();
        code.put("ticket", ticket);
        code.put("action_name", action);
        code.put("scene", scene);
        account.qrcodes.add(code);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ticket", ticket);
        if (!action.startsWith("QR_LIMIT")) {
            answer.put("expire_seconds", body.containsKey("expire_seconds") ? body.get("expire_seconds") : 60L);
        }
        answer.put("url", url);
        ok(exchange, answer);
    }

    private static void showQrCode(HttpExchange exchange) throws IOException {
        String url = QR_TICKETS.get(String.valueOf(HttpStandIn.params(exchange).get("ticket")));
        if (url == null) {
            HttpStandIn.reply(exchange, 404, "text/plain", "no such ticket");
            return;
        }
        byte[] png;
        try {
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 258, 258);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            png = out.toByteArray();
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        exchange.getResponseBody().write(png);
    }

    /** media/upload: the multipart field "media" kept as a temporary material. */
    private static void upload(HttpExchange exchange, String type) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        byte[] file = contentType == null ? null : multipartFile(body, contentType, "media");
        if (file == null || file.length == 0 || type == null) {
            error(exchange, 41005, "media data missing");
            return;
        }
        String mediaId = "media" + NEXT_ID.getAndIncrement() + UUID.randomUUID().toString().replace("-", "");
        // Media is kept in memory until the process ends, whereas WeChat keeps temporary material
        // for three days.
        MEDIA.put(mediaId, new Media(type, file));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("type", type);
        answer.put("media_id", mediaId);
        answer.put("created_at", System.currentTimeMillis() / 1000);
        ok(exchange, answer);
    }

    /** The bytes of the named part of a multipart/form-data body, or null. */
    private static byte[] multipartFile(byte[] body, String contentType, String name) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = contentType.substring(b + "boundary=".length()).replace("\"", "").split(";")[0].trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int headersStart = pos + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            if (headers.contains("name=\"" + name + "\"")) {
                int start = headersEnd + 4;
                int end = next - 2;
                byte[] file = new byte[Math.max(0, end - start)];
                System.arraycopy(body, start, file, 0, file.length);
                return file;
            }
            pos = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- JSON

    private static Map<String, Object> idOf(Object id, long otherwise) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", id == null ? otherwise : id);
        return map;
    }

    private static void ok(HttpExchange exchange, Map<String, Object> answer) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("errcode", 0L);
        body.put("errmsg", "ok");
        body.putAll(answer);
        HttpStandIn.reply(exchange, 200, "application/json", json(body));
    }

    private static void error(HttpExchange exchange, long errcode, String errmsg) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("errcode", errcode);
        body.put("errmsg", errmsg);
        HttpStandIn.reply(exchange, 200, "application/json", json(body));
    }

    private static String string(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> object(String text) throws IOException {
        if (text == null || text.trim().isEmpty()) {
            return new LinkedHashMap<>();
        }
        Object value = HttpStandIn.readJson(text);
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
    }
}
