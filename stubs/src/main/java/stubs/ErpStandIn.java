// Stands in for the ERP API that the assignment (homework) sub-system calls: rest.properties thirdpart.url
// (http://localhost:18080/erp-api: assignment/classInfos, studentInfos, saveStudent, checkStudent, getStudent;
// common/sendMessage, orgInfo) and config.properties ORG_URL (http://localhost:18080/erp-org:
// assignment/getAllStudnets). Replies are {"code":..,"msg":..,"data":..} built from what it holds in memory: the
// students saved through it, and the orgs (name, logo) and classes (students) that the real ERP owns, which are
// put in with POST /erp-api/_data/org (orgId, orgName, logo) and /erp-api/_data/class (orgId, classId, name,
// studentIds "1,2"). The WeChat messages it was asked to send are kept and listed by GET /erp-api/_data/messages
// (orgId); an org it does not hold has no bound WeChat account (code 1000000403). saveStudent also takes the
// student's headUrl (else "").
package stubs;

import static stubs.HttpStandIn.answer;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

final class ErpStandIn {

    /** The ERP's codes the program checks: org without a WeChat account, student not bound. */
    private static final int NO_WECHAT = 1000000403;
    private static final int NOT_BOUND = 1000000402;

    private static final Map<Long, Map<String, Object>> ORGS = new ConcurrentHashMap<>();
    private static final Map<Long, Map<String, Object>> CLASSES = new ConcurrentHashMap<>();
    private static final Map<Long, Map<String, Object>> STUDENTS = new ConcurrentHashMap<>();
    private static final List<Map<String, Object>> MESSAGES = new CopyOnWriteArrayList<>();
    private static final AtomicLong NEXT_STUDENT = new AtomicLong(10_000_001);

    private ErpStandIn() {
    }

    static void addTo(HttpStandIn http) {
        http.route("/erp-api/_data/org", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            Map<String, Object> org = new LinkedHashMap<>();
            org.put("orgId", Long.parseLong(p.get("orgId")));
            org.put("orgName", p.get("orgName"));
            org.put("logo", p.get("logo"));
            ORGS.put((Long) org.get("orgId"), org);
            ok(exchange, org);
        });
        http.route("/erp-api/_data/class", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            Map<String, Object> clazz = new LinkedHashMap<>();
            clazz.put("id", Long.parseLong(p.get("classId")));
            clazz.put("orgId", Long.parseLong(p.get("orgId")));
            clazz.put("name", p.get("name"));
            clazz.put("studentIds", ids(p.get("studentIds")));
            CLASSES.put((Long) clazz.get("id"), clazz);
            ok(exchange, clazz);
        });
        http.route("/erp-api/_data/messages", exchange -> {
            String orgId = HttpStandIn.params(exchange).get("orgId");
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> m : MESSAGES) {
                if (orgId == null || orgId.equals(m.get("orgId"))) {
                    list.add(m);
                }
            }
            ok(exchange, list);
        });
        http.route("/erp-api/assignment/saveStudent", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            long orgId = Long.parseLong(p.get("orgId"));
            Map<String, Object> student = null;
            for (Map<String, Object> s : STUDENTS.values()) {
                if (s.get("orgId").equals(orgId) && p.get("mobile").equals(s.get("mobile"))
                        && p.get("name").equals(s.get("name"))) {
                    student = s;
                }
            }
            if (student == null) {
                student = new LinkedHashMap<>();
                student.put("id", NEXT_STUDENT.getAndIncrement());
                student.put("orgId", orgId);
                student.put("name", p.get("name"));
                student.put("mobile", p.get("mobile"));
                student.put("headUrl", p.getOrDefault("headUrl", ""));
                STUDENTS.put((Long) student.get("id"), student);
            }
            ok(exchange, student.get("id"));
        });
        http.route("/erp-api/assignment/checkStudent", exchange -> {
            Long id = Long.valueOf(HttpStandIn.params(exchange).get("userId"));
            if (STUDENTS.containsKey(id)) {
                ok(exchange, null);
            } else {
                answer(exchange, NOT_BOUND, "student " + id + " is not bound", null);
            }
        });
        http.route("/erp-api/assignment/getStudent", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            Map<String, Object> s = STUDENTS.get(Long.valueOf(p.get("userId")));
            List<Object> changed = new ArrayList<>();
            if (s != null && !(s.get("name").equals(p.get("userName")) && s.get("mobile").equals(p.get("userMobile"))
                    && s.get("headUrl").equals(p.get("headUrl")))) {
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("userId", s.get("id"));
                info.put("userName", s.get("name"));
                info.put("userMobile", s.get("mobile"));
                info.put("headUrl", s.get("headUrl"));
                changed.add(info);
            }
            ok(exchange, changed);
        });
        http.route("/erp-api/assignment/studentInfos", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            List<Long> ids = p.containsKey("ids") ? ids(p.get("ids")) : classStudents(p.get("classId"));
            List<Object> students = new ArrayList<>();
            for (Long id : ids) {
                Map<String, Object> s = STUDENTS.get(id);
                if (s != null) {
                    Map<String, Object> info = new LinkedHashMap<>(s);
                    info.remove("orgId");
                    students.add(info);
                }
            }
            ok(exchange, students);
        });
        http.route("/erp-api/assignment/classInfos", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            String name = p.get("className");
            List<Object> classes = new ArrayList<>();
            for (Map<String, Object> c : CLASSES.values()) {
                if (c.get("orgId").toString().equals(p.get("orgId"))
                        && (name == null || c.get("name").toString().contains(name))) {
                    classes.add(classInfo(c, false));
                }
            }
            ok(exchange, classes);
        });
        http.route("/erp-org/assignment/getAllStudnets", exchange -> {
            List<Object> classes = new ArrayList<>();
            for (Map<String, Object> c : CLASSES.values()) {
                classes.add(classInfo(c, true));
            }
            ok(exchange, classes);
        });
        http.route("/erp-api/common/orgInfo", exchange -> {
            Map<String, Object> org = ORGS.get(Long.valueOf(HttpStandIn.params(exchange).get("orgId")));
            if (org == null) {
                answer(exchange, 1, "no such org", null);
            } else {
                ok(exchange, org);
            }
        });
        http.route("/erp-api/common/sendMessage", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            if (!ORGS.containsKey(Long.valueOf(p.get("orgId")))) {
                answer(exchange, NO_WECHAT, "org has no WeChat account", null);
                return;
            }
            MESSAGES.add(new LinkedHashMap<String, Object>(p));
            ok(exchange, MESSAGES.size());
        });
    }

    /** A class with its number of students, and with the students (id, name) when asked. */
    private static Map<String, Object> classInfo(Map<String, Object> c, boolean withStudents) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", c.get("id"));
        info.put("name", c.get("name"));
        List<Long> ids = classStudents(c.get("id").toString());
        info.put("count", ids.size());
        if (withStudents) {
            List<Object> students = new ArrayList<>();
            for (Long id : ids) {
                Map<String, Object> s = STUDENTS.get(id);
                if (s != null) {
                    Map<String, Object> student = new LinkedHashMap<>();
                    student.put("id", id);
                    student.put("name", s.get("name"));
                    students.add(student);
                }
            }
            info.put("students", students);
        }
        return info;
    }

    @SuppressWarnings("unchecked")
    private static List<Long> classStudents(String classId) {
        Map<String, Object> c = classId == null ? null : CLASSES.get(Long.valueOf(classId));
        return c == null ? new ArrayList<>() : (List<Long>) c.get("studentIds");
    }

    private static List<Long> ids(String csv) {
        List<Long> ids = new ArrayList<>();
        if (csv != null) {
            for (String id : Arrays.asList(csv.split(","))) {
                if (!id.trim().isEmpty()) {
                    ids.add(Long.valueOf(id.trim()));
                }
            }
        }
        return ids;
    }

    private static void ok(HttpExchange exchange, Object data) throws IOException {
        answer(exchange, 0, "", data);
    }
}
