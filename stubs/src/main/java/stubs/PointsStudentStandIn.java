// Stands in for the ERP's student-list API that the points sub-system calls (047 PointsStudentRecordServiceImpl,
// points.common.enums.RequestType.STUDENT_LIST) on the host of its DoorGod application (door_god_application.domain,
// e.g. localhost:18080): POST /points/student/list (form: orgId, query, userId, pageNum, pageSize, minPoints,
// maxPoints, orderType) answers {"code":0,"msg":"","data":[students],"pageDto":{...}} with the org's students whose
// name or mobile holds the query, by id, one page of them. The students are the ERP's own data, put in with
// POST /points/student/_data (orgId, id, name, mobile, displayMobile, cover, gender); the stand-in keeps no points,
// so minPoints, maxPoints and orderType are not applied. Without orgId it answers code 400.
package stubs;

import static stubs.HttpStandIn.json;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

final class PointsStudentStandIn {

    /** orgId to the org's students by id. */
    private static final Map<Long, Map<Long, Map<String, Object>>> STUDENTS = new ConcurrentHashMap<>();

    private PointsStudentStandIn() {
    }

    static void addTo(HttpStandIn http) {
        http.route("/points/student/_data", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            if (p.get("orgId") == null || p.get("id") == null) {
                reply(exchange, 400, "orgId and id are required", null, null);
                return;
            }
            Map<String, Object> student = new LinkedHashMap<>();
            student.put("id", Long.parseLong(p.get("id")));
            student.put("name", p.get("name"));
            student.put("mobile", p.get("mobile"));
            student.put("displayMobile", p.get("displayMobile"));
            student.put("cover", p.get("cover"));
            student.put("gender", Integer.parseInt(p.getOrDefault("gender", "0")));
            Map<Long, Map<String, Object>> students = STUDENTS.computeIfAbsent(Long.parseLong(p.get("orgId")), k -> new TreeMap<>());
            synchronized (students) {
                students.put((Long) student.get("id"), student);
            }
            reply(exchange, 0, "", student, null);
        });
        http.route("/points/student/list", exchange -> {
            Map<String, String> p = HttpStandIn.params(exchange);
            if (p.get("orgId") == null) {
                reply(exchange, 400, "orgId is required", null, null);
                return;
            }
            String query = p.get("query");
            List<Object> found = new ArrayList<>();
            Map<Long, Map<String, Object>> students = STUDENTS.getOrDefault(Long.parseLong(p.get("orgId")), new TreeMap<>());
            synchronized (students) {
                for (Map<String, Object> s : students.values()) {
                    if (query == null || contains(s.get("name"), query) || contains(s.get("mobile"), query)) {
                        found.add(s);
                    }
                }
            }
            int pageNum = Math.max(1, Integer.parseInt(p.getOrDefault("pageNum", "1")));
            int pageSize = Math.max(1, Integer.parseInt(p.getOrDefault("pageSize", "20")));
            int from = Math.min(found.size(), (pageNum - 1) * pageSize);
            List<Object> page = new ArrayList<>(found.subList(from, Math.min(found.size(), from + pageSize)));
            Map<String, Object> pageDto = new LinkedHashMap<>();
            pageDto.put("pageNum", pageNum);
            pageDto.put("pageSize", pageSize);
            pageDto.put("count", found.size());
            pageDto.put("curPageCount", page.size());
            reply(exchange, 0, "", page, pageDto);
        });
    }

    private static boolean contains(Object value, String query) {
        return value != null && value.toString().contains(query);
    }

    private static void reply(HttpExchange exchange, int code, String msg, Object data, Object pageDto) throws IOException {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("msg", msg);
        result.put("data", data);
        result.put("pageDto", pageDto);
        HttpStandIn.reply(exchange, 200, "application/json", json(result));
    }

}
