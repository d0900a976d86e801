// Stands in for the CAS account service that the club calls over JSON-RPC (jsonrpc4j; cas.properties cas.api.url,
// http://localhost:18080 + the path of sal.club.cas.AccountApi, /cas/api/AccountApi), as plainly as a sign-in
// stand-in: no sign-in or signature is checked. It holds accounts in memory: each a name (an org's account is named
// by the org's number), a status (0 valid, 1 invalid), an optional parent account and its roles (id and tag). They
// are put in with POST /cas/_data/account (form fields name, parent = the parent's name, status, roles =
// "id:tag,id:tag"; putting a name again replaces it and keeps its id), which answers {"id":n}. JSON-RPC 2.0 methods
// (params by name or by position, one request object):
// - getAccount {accountName}: {"account": the account with its roles, or null};
// - getAccounts {accountNames}: {"accounts": the accounts held among those names};
// - getSubAccounts {accountId, roleId, subRoleTag, searchLevel, returnAllOnSearhPath, returnRoles, status}: the
//   accounts below the account of id accountId and below the accounts holding the role of id roleId, searchLevel
//   levels down (every level, or with returnAllOnSearhPath false only the deepest); with subRoleTag, only accounts
//   holding a role whose tag starts with it, with those roles; status 2 keeps every status, else that status.
// Other methods answer the JSON-RPC error -32601. The request's JSON is read with jackson-core (there through
// the Elasticsearch stand-in). Nothing is kept across starts.
package stubs;

import static stubs.HttpStandIn.json;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class CasStandIn {

    private static final int STATUS_ALL = 2;

    /** An account held: id, name, status, parent's id (0: none), roles (role id to tag). */
    private static final class Account {
        int id;
        String name;
        int status;
        int parentId;
        Map<Integer, String> roles = new LinkedHashMap<>();
    }

    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    private static final AtomicInteger IDS = new AtomicInteger();

    private CasStandIn() {
    }

    static void addTo(HttpStandIn http) {
        http.route("/cas/_data/account", CasStandIn::putAccount);
        http.route("/cas/api/AccountApi", CasStandIn::call);
    }

    private static void putAccount(HttpExchange exchange) throws IOException {
        Map<String, String> p = HttpStandIn.params(exchange);
        String name = p.get("name");
        if (name == null || name.isEmpty()) {
            HttpStandIn.reply(exchange, 400, "application/json", "{\"error\":\"name is required\"}");
            return;
        }
        Account account = new Account();
        Account old = ACCOUNTS.get(name);
        account.id = old != null ? old.id : IDS.incrementAndGet();
        account.name = name;
        account.status = p.get("status") == null ? 0 : Integer.parseInt(p.get("status"));
        Account parent = p.get("parent") == null ? null : ACCOUNTS.get(p.get("parent"));
        account.parentId = parent == null ? 0 : parent.id;
        if (p.get("roles") != null && !p.get("roles").isEmpty()) {
            for (String role : p.get("roles").split(",")) {
                String[] idTag = role.split(":", 2);
                account.roles.put(Integer.parseInt(idTag[0].trim()), idTag[1].trim());
            }
        }
        ACCOUNTS.put(name, account);
        HttpStandIn.reply(exchange, 200, "application/json", "{\"id\":" + account.id + "}");
    }

    @SuppressWarnings("unchecked")
    private static void call(HttpExchange exchange) throws IOException {
        Map<String, Object> rpc = (Map<String, Object>) HttpStandIn.readJson(HttpStandIn.body(exchange));
        Object params = rpc.get("params");
        Map<String, Object> request = null;
        if (params instanceof List && !((List<?>) params).isEmpty()) {
            request = (Map<String, Object>) ((List<?>) params).get(0);
        } else if (params instanceof Map) {
            request = (Map<String, Object>) ((Map<String, Object>) params).get("request");
        }
        if (request == null) {
            request = new LinkedHashMap<>();
        }
        Map<String, Object> result = new LinkedHashMap<>();
        String method = String.valueOf(rpc.get("method"));
        switch (method) {
            case "getAccount": {
                Account account = ACCOUNTS.get(String.valueOf(request.get("accountName")));
                result.put("account", account == null ? null : dto(account, null, true));
                break;
            }
            case "getAccounts": {
                List<Object> accounts = new ArrayList<>();
                for (Object name : (List<Object>) request.getOrDefault("accountNames", new ArrayList<>())) {
                    Account account = ACCOUNTS.get(String.valueOf(name));
                    if (account != null) {
                        accounts.add(dto(account, null, true));
                    }
                }
                result.put("accounts", accounts);
                break;
            }
            case "getSubAccounts":
                result.put("accounts", subAccounts(request));
                break;
            default:
                HttpStandIn.reply(exchange, 200, "application/json-rpc", "{\"jsonrpc\":\"2.0\",\"id\":"
                        + json(rpc.get("id")) + ",\"error\":{\"code\":-32601,\"message\":\"method not found: "
                        + method.replace("\"", "") + "\"}}");
                return;
        }
        HttpStandIn.reply(exchange, 200, "application/json-rpc",
                "{\"jsonrpc\":\"2.0\",\"id\":" + json(rpc.get("id")) + ",\"result\":" + json(result) + "}");
    }

    private static List<Object> subAccounts(Map<String, Object> request) {
        int accountId = number(request.get("accountId"));
        int roleId = number(request.get("roleId"));
        int levels = Math.max(1, number(request.get("searchLevel")));
        boolean allOnPath = !Boolean.FALSE.equals(request.get("returnAllOnSearhPath"));
        boolean returnRoles = !Boolean.FALSE.equals(request.get("returnRoles"));
        int status = number(request.get("status"));
        String tag = (String) request.get("subRoleTag");

        Set<Integer> level = new LinkedHashSet<>();
        for (Account a : ACCOUNTS.values()) {
            if ((accountId > 0 && a.id == accountId) || (roleId > 0 && a.roles.containsKey(roleId))) {
                level.add(a.id);
            }
        }
        List<Account> found = new ArrayList<>();
        for (int i = 0; i < levels && !level.isEmpty(); i++) {
            Set<Integer> next = new LinkedHashSet<>();
            List<Account> children = new ArrayList<>();
            for (Account a : ACCOUNTS.values()) {
                if (level.contains(a.parentId)) {
                    next.add(a.id);
                    children.add(a);
                }
            }
            if (allOnPath || i == levels - 1) {
                found.addAll(children);
            }
            level = next;
        }
        List<Object> accounts = new ArrayList<>();
        for (Account a : found) {
            boolean statusOk = status == STATUS_ALL || a.status == status;
            boolean tagOk = tag == null || a.roles.values().stream().anyMatch(t -> t.startsWith(tag));
            if (statusOk && tagOk) {
                accounts.add(dto(a, tag, returnRoles));
            }
        }
        return accounts;
    }

    /** The account as CAS answers it: id, name and, when asked, its roles (with a tag prefix, only those). */
    private static Map<String, Object> dto(Account a, String tagPrefix, boolean withRoles) {
        Map<String, Object> dto = new LinkedHashMap<>();
        dto.put("id", a.id);
        dto.put("name", a.name);
        List<Object> roles = new ArrayList<>();
        for (Map.Entry<Integer, String> role : a.roles.entrySet()) {
            if (tagPrefix == null || role.getValue().startsWith(tagPrefix)) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("id", role.getKey());
                r.put("tag", role.getValue());
                roles.add(r);
            }
        }
        dto.put("hasRoles", withRoles ? roles : null);
        return dto;
    }

    private static int number(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
