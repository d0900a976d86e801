// Stands in for the main site's REST service (push.properties push.service_url, http://localhost:18080/main-site/)
// that 063's RestUtil calls for 070's teachers: POST auth/login (app_id, app_key) gives an auth_token; user/create
// (mobile, name) answers the user holding the mobile, else a new user, as {"user_id","number"}; org_teacher/create
// (name, org_id, gender, avatar_storage_id, intro, birthday yyyy-MM-dd, school_age) makes a new user and its
// teacher profile and answers {"user_id"}; org_teacher/update_profile (user_id and the same fields) edits the
// profile. The main site owns the users and teacher profiles that the program reads from the shared database
// (cdb.user, cdb.teacher), so this stand-in keeps them there, over JDBC (-Dstubs.db.url, -Dstubs.db.user,
// -Dstubs.db.password; default the local MariaDB as tianxiao). Replies are {"code":0,"msg":"","data":..}; code 1
// with a msg when a field is missing or the user has no profile. Signs are not checked (plain, like a sign-in
// stand-in).
package stubs;

import static stubs.HttpStandIn.isBlank;
import static stubs.HttpStandIn.answer;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class MainSiteStandIn {

    private static final String DB_URL = System.getProperty("stubs.db.url",
            "jdbc:mysql://localhost:3306/cdb?useSSL=false&useUnicode=true&characterEncoding=utf8");
    private static final String DB_USER = System.getProperty("stubs.db.user", "tianxiao");
    private static final String DB_PASSWORD = System.getProperty("stubs.db.password", "tianxiao");
    /** user numbers follow the user ids from here */
    private static final long NUMBER_BASE = 100000000L;

    private MainSiteStandIn() {
    }

    static void addTo(HttpStandIn http) {
        http.route("/main-site/auth/login", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            if (isBlank(p.get("app_id")) || isBlank(p.get("app_key"))) {
                answer(exchange, 1, "app_id and app_key are required", null);
                return;
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("auth_token", UUID.randomUUID().toString());
            answer(exchange, 0, "", data);
        });
        http.route("/main-site/user/create", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            if (isBlank(p.get("mobile")) && isBlank(p.get("name"))) {
                answer(exchange, 1, "mobile or name is required", null);
                return;
            }
            try (Connection c = connect()) {
                Map<String, Object> data = new LinkedHashMap<>();
                if (!isBlank(p.get("mobile"))) {
                    try (PreparedStatement s = c.prepareStatement(
                            "select id, number from cdb.user where mobile = ? order by id limit 1")) {
                        s.setString(1, p.get("mobile"));
                        try (ResultSet rs = s.executeQuery()) {
                            if (rs.next()) {
                                data.put("user_id", rs.getLong(1));
                                data.put("number", rs.getLong(2));
                            }
                        }
                    }
                }
                if (data.isEmpty()) {
                    long id = newUser(c, p.get("mobile"), p.get("name"));
                    data.put("user_id", id);
                    data.put("number", NUMBER_BASE + id);
                }
                answer(exchange, 0, "", data);
            } catch (SQLException e) {
                answer(exchange, 1, e.getMessage(), null);
            }
        });
        http.route("/main-site/org_teacher/create", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            if (isBlank(p.get("name")) || isBlank(p.get("org_id"))) {
                answer(exchange, 1, "name and org_id are required", null);
                return;
            }
            try (Connection c = connect()) {
                long userId = newUser(c, p.get("mobile"), p.get("name"));
                try (PreparedStatement s = c.prepareStatement("insert into cdb.teacher (user_id, mobile, org_id, real_name,"
                        + " sex, avatar, introduce, birthday, school_age, created_at, updated_at)"
                        + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, now(), now())")) {
                    s.setLong(1, userId);
                    s.setString(2, p.get("mobile"));
                    profile(s, 3, p);
                    s.executeUpdate();
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("user_id", userId);
                answer(exchange, 0, "", data);
            } catch (SQLException | RuntimeException e) {
                answer(exchange, 1, e.getMessage(), null);
            }
        });
        http.route("/main-site/org_teacher/update_profile", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            if (isBlank(p.get("user_id")) || isBlank(p.get("name")) || isBlank(p.get("org_id"))) {
                answer(exchange, 1, "user_id, name and org_id are required", null);
                return;
            }
            try (Connection c = connect();
                 PreparedStatement s = c.prepareStatement("update cdb.teacher set org_id = ?, real_name = ?, sex = ?,"
                         + " avatar = ?, introduce = ?, birthday = ?, school_age = ?, updated_at = now() where user_id = ?")) {
                profile(s, 1, p);
                s.setLong(8, Long.parseLong(p.get("user_id")));
                if (s.executeUpdate() == 0) {
                    answer(exchange, 1, "no teacher profile of user " + p.get("user_id"), null);
                    return;
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("user_id", Long.parseLong(p.get("user_id")));
                answer(exchange, 0, "", data);
            } catch (SQLException | RuntimeException e) {
                answer(exchange, 1, e.getMessage(), null);
            }
        });
    }

    private static Connection connect() throws SQLException {
        return DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD);
    }

    /** A new user (number = NUMBER_BASE + id); its id. */
    private static long newUser(Connection c, String mobile, String name) throws SQLException {
        long id;
        try (PreparedStatement s = c.prepareStatement("insert into cdb.user (mobile, name) values (?, ?)",
                Statement.RETURN_GENERATED_KEYS)) {
            s.setString(1, isBlank(mobile) ? null : mobile);
            s.setString(2, name);
            s.executeUpdate();
            try (ResultSet keys = s.getGeneratedKeys()) {
                keys.next();
                id = keys.getLong(1);
            }
        }
        try (PreparedStatement s = c.prepareStatement("update cdb.user set number = ? where id = ?")) {
            s.setLong(1, NUMBER_BASE + id);
            s.setLong(2, id);
            s.executeUpdate();
        }
        return id;
    }

    /** org_id, real_name, sex, avatar, introduce, birthday, school_age from the form, from parameter index i. */
    private static void profile(PreparedStatement s, int i, Map<String, String> p) throws SQLException {
        s.setLong(i, Long.parseLong(p.get("org_id")));
        s.setString(i + 1, p.get("name"));
        setLong(s, i + 2, p.get("gender"));
        setLong(s, i + 3, p.get("avatar_storage_id"));
        s.setString(i + 4, p.get("intro"));
        if (isBlank(p.get("birthday"))) {
            s.setNull(i + 5, Types.DATE);
        } else {
            s.setDate(i + 5, java.sql.Date.valueOf(p.get("birthday")));
        }
        setLong(s, i + 6, p.get("school_age"));
    }

    private static void setLong(PreparedStatement s, int i, String value) throws SQLException {
        if (isBlank(value)) {
            s.setNull(i, Types.BIGINT);
        } else {
            s.setLong(i, Long.parseLong(value));
        }
    }
}
