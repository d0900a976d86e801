/*
 * Runs the student points service end to end: adding and spending points, clamping an overdrawn
 * balance, deleting a record, refusing changes while the student's Redis lock is held, and listing
 * the students of an org posted to an HTTP service together with their points. Balances are read
 * straight from yunying.points_student_account, so tests check stored state and not only what the
 * service returns. addPointsRecord returns a door-god user id that getStudentPointsRecord then
 * needs to list that student's records. The static helpers random and token are shared with the
 * other points tests and give each test its own client.
 */
package com.ixtavan.tianxiao.points.sal.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.Rows;
import com.ixtavan.tianxiao.points.common.enums.PointsType;
import com.ixtavan.tianxiao.points.common.exception.BusinessException;
import com.ixtavan.tianxiao.points.common.model.BaseLoginUser;
import com.ixtavan.tianxiao.points.common.model.PointsExchangeRecordDto;
import com.ixtavan.tianxiao.points.sal.dto.LoginUserStudentListDto;
import com.ixtavan.tianxiao.points.sal.dto.StudentPointsDetailDto;
import com.ixtavan.tianxiao.points.sal.service.Lock;
import com.ixtavan.tianxiao.points.sal.service.PointsStudentRecordService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PointsStudentRecordServiceImplTest {

    /** The HTTP stand-in of stubs/ (PointsStudentStandIn), as the application's domain. */
    private static final String STAND_IN = "localhost:18080";

    @Autowired
    private PointsStudentRecordService service;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private Lock redisDistributedLock;

    @Test
    void addingAndSpendingKeepTheAccountInStepWithTheRecords() {
        BaseLoginUser token = token(random());
        long studentId = random();
        // The returned id is the student's door-god user id, the one record queries are keyed on.
        long doorGodUserId = service.addPointsRecord(token, change(studentId, PointsType.PRODUCT, 50));
        service.addPointsRecord(token, change(studentId, PointsType.CONSUME, 20));

        // 50 added minus 20 spent leaves 30.
        assertEquals(30, balance(token.getClientId(), studentId));
        List<StudentPointsDetailDto> records = service.getStudentPointsRecord(token.getClientId(), doorGodUserId, null, null, null);
        // Both kinds are stored as positive points (the spend shows as 20, not -20); sorting is
        // needed because record order is not asserted.
        assertEquals(List.of(20L, 50L), records.stream().map(StudentPointsDetailDto::getPoints).sorted().collect(Collectors.toList()));
        // Op type id 1, set by change, resolves to the common type 系统; the operator name is the
        // token's user name.
        assertEquals("系统", records.get(0).getPointsOpTypeName());
        assertEquals("老师", records.get(0).getOperatorName());
    }

    @Test
    void spendingPastTheBalanceIsNotRefusedButLeavesTheAccountAtZero() {
        BaseLoginUser token = token(random());
        long studentId = random();
        long doorGodUserId = service.addPointsRecord(token, change(studentId, PointsType.PRODUCT, 30));
        // 30 held and 50 deducted: the balance ends at 0 instead of -20, and the deduction is
        // still recorded as the second row.
        service.addPointsRecord(token, change(studentId, PointsType.DEDUCT, 50));

        assertEquals(0, balance(token.getClientId(), studentId));
        assertEquals(2, service.getStudentPointsRecord(token.getClientId(), doorGodUserId, null, null, null).size());
    }

    @Test
    void deletingARecordTakesBackItsPointsAndOnlyItsClientMay() {
        BaseLoginUser token = token(random());
        long studentId = random();
        long doorGodUserId = service.addPointsRecord(token, change(studentId, PointsType.PRODUCT, 40));
        long recordId = service.getStudentPointsRecord(token.getClientId(), doorGodUserId, null, null, null).get(0).getId();

        // A different random client is refused with BusinessException and the record survives for
        // the owner's delete below.
        assertThrows(BusinessException.class, () -> service.delRecord(token(random()), recordId));
        service.delRecord(token, recordId);
        // Removing the only 40-point record takes the balance from 40 back to 0 and drops it from
        // the listing.
        assertEquals(0, balance(token.getClientId(), studentId));
        assertTrue(service.getStudentPointsRecord(token.getClientId(), doorGodUserId, null, null, null).isEmpty());
    }

    @Test
    void aChangeRefusedByTheStudentsLockLeavesThatLockToItsHolder() {
        BaseLoginUser token = token(random());
        long studentId = random();
        long doorGodUserId = service.addPointsRecord(token, change(studentId, PointsType.PRODUCT, 40));
        long recordId = service.getStudentPointsRecord(token.getClientId(), doorGodUserId, null, null, null).get(0).getId();
        // The key format the service locks on, per client and student; if it did not match the
        // service's format the refusals below would not happen.
        String key = "points_student_account_" + token.getClientId() + "_" + studentId;
        // The test takes the key itself so the service's attempts on the same key are refused.
        redisDistributedLock.lock(key, "", 0, 5, 300);
        try {
            assertThrows(BusinessException.class, () -> service.addPointsRecord(token, change(studentId, PointsType.PRODUCT, 10)));
            assertThrows(BusinessException.class, () -> service.delRecord(token, recordId));
            // The refused calls must not have released or replaced the key: taking it again still
            // fails.
            assertThrows(BusinessException.class, () -> redisDistributedLock.lock(key, "", 0, 5, 300));
        } finally {
            // Released in finally so the key is not left held when an assertion fails.
            redisDistributedLock.unlock(key);
        }
        // Neither refused change touched the 40-point balance.
        assertEquals(40, balance(token.getClientId(), studentId));
    }

    @Test
    void theStudentListJoinsTheErpStudentsWithTheirPoints() {
        long orgId = random();
        // An application whose domain is STAND_IN, so student data for clients of this app is
        // fetched from that host; the returned value is used as the app id.
        long appId = Rows.insert(jdbc, "INSERT INTO common_component.door_god_application (app_id, domain) VALUES ('test-points', ?)", STAND_IN);
        // The new client row's id becomes the token's client id and ties the client to orgId.
        BaseLoginUser token = token(Rows.insert(jdbc, "INSERT INTO common_component.door_god_client (app_id, org_id) VALUES (?, ?)", appId, orgId));
        token.setOrgId(orgId);
        long withPoints = random();
        long withoutPoints = withPoints + 1;
        erpStudent(orgId, withPoints, "张三");
        erpStudent(orgId, withoutPoints, "李四");
        // Only the first student gets points; the second stays without an account.
        long doorGodUserId = service.addPointsRecord(token, change(withPoints, PointsType.PRODUCT, 15));

        PageDto page = new PageDto();
        // The page object receives the total count as a side effect of the search.
        List<LoginUserStudentListDto> students = service.searcLoginUserStudents(token, null, null, null, null, page);

        // Both students posted for the org are counted, including the one without points.
        assertEquals(2, page.getCount());
        assertEquals(List.of(withPoints, withoutPoints), students.stream().map(LoginUserStudentListDto::getStudentId).collect(Collectors.toList()));
        assertEquals(15, students.get(0).getTotalPoints());
        assertEquals(doorGodUserId, students.get(0).getDoorgodUserId());
        assertEquals(15, students.get(0).getLastRecord().getPoints());
        // A student with no record shows 0 points and a null door-god user id.
        assertEquals(0, students.get(1).getTotalPoints());
        assertNull(students.get(1).getDoorgodUserId());
    }

    private int balance(long clientId, long studentId) {
        // queryForObject throws when no account row exists, so it is only called after a record
        // was added.
        return jdbc.queryForObject("SELECT points FROM yunying.points_student_account WHERE client_id = ? AND door_god_student_id = ?",
                Integer.class, clientId, studentId);
    }

    private void erpStudent(long orgId, long id, String name) {
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("id", id);
        params.put("name", name);
        // 138 followed by the id's last eight digits, e.g. id 1234567890 gives 13834567890.
        params.put("mobile", "138" + id % 100000000);
        // Posts the student to the HTTP service at STAND_IN, where the student search reads it
        // back for this org.
        HttpClientUtils.doPost("http://" + STAND_IN + "/points/student/_data", params);
    }

    static long random() {
        // Ten-digit ids from 1,000,000,000 up to but not including 9,000,000,000, making clashes
        // between runs unlikely.
        return ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
    }

    /**
     * Token of the given client with a fixed user 7 named 老师, the name that shows up as operator
     * of records.
     */
    static BaseLoginUser token(long clientId) {
        BaseLoginUser token = new BaseLoginUser();
        token.setClientId(clientId);
        token.setUserId(7);
        token.setUserName("老师");
        return token;
    }

    /**
     * A change of the given type and points for a student, always with op type 1 and a name built
     * from the id.
     */
    private static PointsExchangeRecordDto change(long studentId, PointsType type, long points) {
        PointsExchangeRecordDto change = new PointsExchangeRecordDto();
        change.setStudentId(studentId);
        change.setStudentName("学员" + studentId);
        change.setPointOpTypeId(1);
        change.setPointsType(type.getType());
        change.setPoints(points);
        return change;
    }
}
