// Stands in for the pay service's purchase calls (url.properties pay.createpurchase.url, pay.createTradePurchase.url,
// pay.queryTradeNo.url; 003 util.rest.RestUtils, used by the signup orders of sal.signup), plainly:
// POST /pay/createPurchase (form fields org_id, total_prices) opens a purchase and answers
// {"code":0,"msg":"","data":{"purchase_id":<id>,"total_prices":<total>}};
// POST /pay/createTradePurchase (form fields pro_purchase_id, money, ...) gives the purchase a trade number and
// answers {"code":0,"msg":"","data":{"platform_trade_no":"<no>"}} (the same number again for the same purchase);
// POST /pay/queryTradeNo (form field purchase_ids, comma-separated) answers
// {"code":0,"msg":"","data":[{"pro_purchase_id":<id>,"platform_trade_no":<no>}...]} for the purchases that have one.
// POST /pay/getWeixinUrl (form fields purchase_id, user_id, pay_type "35:<price>"; RestUtils.getWeiXinPurchaseUrl)
// answers {"code":0,"msg":"","data":{"purchase_id":<id>,"pay_url":"<this server>/pay/weixin?purchase_id=<id>"}};
// POST /pay/splitOrgSignupPurchase (form field purchaseData, a JSON list of the parts of one purchase; url.properties
// splitOrgSinupPurchase.url, 019's split job) keeps the parts and answers {"code":0,"msg":""}, and for a purchase
// already split {"code":1,"msg":"当前机构收费订单已分拆完成!"}.
// GET /pay/auth?key=&sign=&next= (url.properties pay.auth.url; the pay links of 032 WxOrderServiceImpl) signs the
// buyer in, plainly: it redirects to next; GET /pay/authPayment?order_number=&pay_type=&client=&success_url=
// (pay.authPayment, the link's next) is the cashier page: it redirects to success_url.
// A missing field answers code 1 with status 400. Ids start from the start time in milliseconds, so they do not
// meet the ids of earlier runs kept in the database.
package stubs;

import static stubs.HttpStandIn.isBlank;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PayStandIn {

    private static final AtomicLong NEXT_PURCHASE_ID = new AtomicLong(System.currentTimeMillis());
    private static final AtomicLong NEXT_TRADE_NO = new AtomicLong(System.currentTimeMillis() * 10);
    private static final Map<Long, Long> TRADE_NOS = new ConcurrentHashMap<>();
    private static final Map<String, String> SPLITS = new ConcurrentHashMap<>();
    private static final Pattern PURCHASE_ID = Pattern.compile("\"purchase_?[iI]d\"\\s*:\\s*\"?(\\d+)");

    private PayStandIn() {
    }

    static void addTo(HttpStandIn http) {
        http.route("/pay/createPurchase", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            String total = p.get("total_prices");
            if (isBlank(p.get("org_id")) || isBlank(total)) {
                missing(exchange, "org_id and total_prices are required");
                return;
            }
            long id = NEXT_PURCHASE_ID.getAndIncrement();
            HttpStandIn.reply(exchange, 200, "application/json",
                    "{\"code\":0,\"msg\":\"\",\"data\":{\"purchase_id\":" + id + ",\"total_prices\":" + total + "}}");
        });
        http.route("/pay/createTradePurchase", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            if (isBlank(p.get("pro_purchase_id"))) {
                missing(exchange, "pro_purchase_id is required");
                return;
            }
            long tradeNo = TRADE_NOS.computeIfAbsent(Long.parseLong(p.get("pro_purchase_id")),
                    id -> NEXT_TRADE_NO.getAndIncrement());
            HttpStandIn.reply(exchange, 200, "application/json",
                    "{\"code\":0,\"msg\":\"\",\"data\":{\"platform_trade_no\":\"" + tradeNo + "\"}}");
        });
        http.route("/pay/getWeixinUrl", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            String id = p.get("purchase_id");
            if (isBlank(id) || isBlank(p.get("pay_type"))) {
                missing(exchange, "purchase_id and pay_type are required");
                return;
            }
            HttpStandIn.reply(exchange, 200, "application/json", "{\"code\":0,\"msg\":\"\",\"data\":{\"purchase_id\":" + id
                    + ",\"pay_url\":\"" + HttpStandIn.base(exchange) + "/pay/weixin?purchase_id=" + id + "\"}}");
        });
        http.route("/pay/splitOrgSignupPurchase", exchange -> {
            String data = HttpStandIn.params(exchange).get("purchaseData");
            Matcher m = data == null ? null : PURCHASE_ID.matcher(data);
            if (m == null || !m.find()) {
                missing(exchange, "purchaseData with a purchase_id is required");
                return;
            }
            if (SPLITS.putIfAbsent(m.group(1), data) != null) {
                HttpStandIn.reply(exchange, 200, "application/json", "{\"code\":1,\"msg\":\"当前机构收费订单已分拆完成!\"}");
                return;
            }
            HttpStandIn.reply(exchange, 200, "application/json", "{\"code\":0,\"msg\":\"\"}");
        });
        http.route("/pay/auth", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            if (isBlank(p.get("key")) || isBlank(p.get("sign")) || isBlank(p.get("next"))) {
                missing(exchange, "key, sign and next are required");
                return;
            }
            HttpStandIn.redirect(exchange, p.get("next"));
        });
        http.route("/pay/authPayment", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            if (isBlank(p.get("order_number")) || isBlank(p.get("success_url"))) {
                missing(exchange, "order_number and success_url are required");
                return;
            }
            HttpStandIn.redirect(exchange, p.get("success_url"));
        });
        http.route("/pay/queryTradeNo", exchange -> {
            String ids = HttpStandIn.params(exchange).get("purchase_ids");
            if (isBlank(ids)) {
                missing(exchange, "purchase_ids is required");
                return;
            }
            StringBuilder data = new StringBuilder();
            for (String id : ids.split(",")) {
                Long tradeNo = TRADE_NOS.get(Long.parseLong(id.trim()));
                if (tradeNo != null) {
                    data.append(data.length() == 0 ? "" : ",").append("{\"pro_purchase_id\":").append(id.trim())
                            .append(",\"platform_trade_no\":").append(tradeNo).append('}');
                }
            }
            HttpStandIn.reply(exchange, 200, "application/json", "{\"code\":0,\"msg\":\"\",\"data\":[" + data + "]}");
        });
    }

    private static void missing(HttpExchange exchange, String msg) throws IOException {
        HttpStandIn.reply(exchange, 400, "application/json", "{\"code\":1,\"msg\":\"" + msg + "\"}");
    }
}
