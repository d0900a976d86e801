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
// The pay service's org accounts (url.properties pay.service.url; 062 util.pay.PayHttpRestUtil), from what was put in:
// POST /pay-service/_data/account (form fields org_id and the account's: balance, freeze_money, expected_earning,
// income, org_name, create_time, update_time, id) keeps the org's account (again: replaces it); POST
// /pay-service/_data/record (form fields org_id, create_time "yyyy-MM-dd HH:mm:ss" and the record's: op_type, op_info,
// op_money, purchase_id, curr_balance, curr_freeze_money, curr_expected_earning, is_settlement ...; id given if
// missing) keeps an account record; each answers {"code":0,"msg":"","data":<what it kept>}.
// POST /pay-service/org/orgAccountInfo (org_id) answers the account as data (null when none);
// POST /pay-service/org/getBatchAccountInfo (orgIds, comma-separated) a map of org id to account, for those that have one;
// POST /pay-service/org/getRecordInfo (org_id, create_time as java.util.Date's toString or java.sql.Timestamp's
// "yyyy-MM-dd HH:mm:ss.S") the org's last record put in whose create_time is not after it (any when the time does not
// parse), or null;
// POST /pay-service/org/orgAccountIncreasedRecord (id, maxSize) the records of all orgs whose id is above id, by id,
// at most maxSize of them;
// POST /pay-service/wallet/noSettlementRecords (user_id = the org's id, user_role, page and size optional) the org's
// records whose is_settlement is not 1, in the order put in, that page of them.
// A missing field answers code 1 with status 400. Ids start from the start time in milliseconds (record ids, which
// the program reads as an int, in seconds), so they do not meet the ids of earlier runs kept in the database.
package stubs;

import static stubs.HttpStandIn.isBlank;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PayStandIn {

    private static final AtomicLong NEXT_PURCHASE_ID = new AtomicLong(System.currentTimeMillis());
    private static final AtomicLong NEXT_TRADE_NO = new AtomicLong(System.currentTimeMillis() * 10);
    private static final Map<Long, Long> TRADE_NOS = new ConcurrentHashMap<>();
    private static final Map<String, String> SPLITS = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, String>> ACCOUNTS = new ConcurrentHashMap<>();
    private static final List<Map<String, String>> RECORDS = new CopyOnWriteArrayList<>();
    private static final AtomicLong NEXT_RECORD_ID = new AtomicLong(System.currentTimeMillis() / 1000);
    private static final Pattern PURCHASE_ID = Pattern.compile("\"purchase_?[iI]d\"\\s*:\\s*\"?(\\d+)");

    private PayStandIn() {
    }

    static void addTo(HttpStandIn http) {
        addOrgAccountsTo(http);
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

    private static void addOrgAccountsTo(HttpStandIn http) {
        http.route("/pay-service/_data/account", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            if (isBlank(p.get("org_id"))) {
                missing(exchange, "org_id is required");
                return;
            }
            ACCOUNTS.put(p.get("org_id"), p);
            ok(exchange, p);
        });
        http.route("/pay-service/_data/record", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            if (isBlank(p.get("org_id")) || isBlank(p.get("create_time"))) {
                missing(exchange, "org_id and create_time are required");
                return;
            }
            p.putIfAbsent("id", String.valueOf(NEXT_RECORD_ID.getAndIncrement()));
            RECORDS.add(p);
            ok(exchange, p);
        });
        http.route("/pay-service/org/orgAccountInfo", exchange -> {
            String orgId = HttpStandIn.params(exchange).get("org_id");
            if (isBlank(orgId)) {
                missing(exchange, "org_id is required");
                return;
            }
            ok(exchange, ACCOUNTS.get(orgId));
        });
        http.route("/pay-service/org/getBatchAccountInfo", exchange -> {
            String orgIds = HttpStandIn.params(exchange).get("orgIds");
            if (isBlank(orgIds)) {
                missing(exchange, "orgIds is required");
                return;
            }
            Map<String, Object> accounts = new LinkedHashMap<>();
            for (String orgId : orgIds.split(",")) {
                if (ACCOUNTS.containsKey(orgId.trim())) {
                    accounts.put(orgId.trim(), ACCOUNTS.get(orgId.trim()));
                }
            }
            ok(exchange, accounts);
        });
        http.route("/pay-service/org/getRecordInfo", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            if (isBlank(p.get("org_id"))) {
                missing(exchange, "org_id is required");
                return;
            }
            String until = p.get("create_time");
            try {
                until = until.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d(\\.\\d+)?") ? until.substring(0, 19)
                        : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                        new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(until));
            } catch (Exception e) {
                until = "9999";
            }
            Map<String, String> found = null;
            for (Map<String, String> r : RECORDS) {
                if (r.get("org_id").equals(p.get("org_id")) && r.get("create_time").compareTo(until) <= 0) {
                    found = r;
                }
            }
            ok(exchange, found);
        });
        http.route("/pay-service/org/orgAccountIncreasedRecord", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            if (isBlank(p.get("id")) || isBlank(p.get("maxSize"))) {
                missing(exchange, "id and maxSize are required");
                return;
            }
            List<Map<String, String>> list = new ArrayList<>();
            for (Map<String, String> r : RECORDS) {
                if (Long.parseLong(r.get("id")) > Long.parseLong(p.get("id"))) {
                    list.add(r);
                }
            }
            list.sort(Comparator.comparingLong(r -> Long.parseLong(r.get("id"))));
            ok(exchange, list.subList(0, Math.min(list.size(), Integer.parseInt(p.get("maxSize")))));
        });
        http.route("/pay-service/wallet/noSettlementRecords", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            if (isBlank(p.get("user_id"))) {
                missing(exchange, "user_id is required");
                return;
            }
            List<Object> list = new ArrayList<>();
            for (Map<String, String> r : RECORDS) {
                if (r.get("org_id").equals(p.get("user_id")) && !"1".equals(r.get("is_settlement"))) {
                    list.add(r);
                }
            }
            if (!isBlank(p.get("page")) && !isBlank(p.get("size"))) {
                int size = Integer.parseInt(p.get("size"));
                int from = Math.min(list.size(), (Integer.parseInt(p.get("page")) - 1) * size);
                list = list.subList(from, Math.min(list.size(), from + size));
            }
            ok(exchange, list);
        });
    }

    private static void ok(HttpExchange exchange, Object data) throws IOException {
        HttpStandIn.answer(exchange, 0, "", data);
    }

    private static void missing(HttpExchange exchange, String msg) throws IOException {
        HttpStandIn.reply(exchange, 400, "application/json", "{\"code\":1,\"msg\":\"" + msg + "\"}");
    }
}
