/*
 * End-to-end test of points earned from payment messages. It creates an application and client row
 * over JDBC, adds an exchange rule through the service, and puts JSON messages on the configured
 * MNS queue. It then polls the account table until the program's consumer has applied them. It
 * checks that a repeated uniqRemark adds nothing and what the stored record holds.
 */
package com.ixtavan.tianxiao.points.sal.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.aliyun.mns.client.CloudAccount;
import com.aliyun.mns.client.CloudQueue;
import com.aliyun.mns.model.Message;
import com.ixtavan.doorgod.enums.ClientType;
import com.ixtavan.tianxiao.Await;
import com.ixtavan.tianxiao.points.common.enums.PointsType;
import com.ixtavan.tianxiao.points.common.model.PointsExchangeRuleDto;
import com.ixtavan.tianxiao.points.sal.service.PointsExchangeRuleService;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/** Points messages sent through the MNS stand-in reach the account by the program's own poller. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class MnsTopicMessageConsumerTest {

    @Autowired
    private CloudAccount cloudAccount;
    @Autowired
    private PointsExchangeRuleService ruleService;
    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void aPaymentMessageEarnsPointsByTheLatestRuleOnceForItsUniqRemark() throws Exception {
        String appId = ClientType.POINTS.getAppId();
        jdbc.update("INSERT INTO common_component.door_god_application (app_id) SELECT ? FROM DUAL WHERE NOT EXISTS "
                + "(SELECT 1 FROM common_component.door_god_application WHERE app_id = ?)", appId, appId);
        long app = jdbc.queryForObject("SELECT MIN(id) FROM common_component.door_god_application WHERE app_id = ?", Long.class, appId);
        long orgId = PointsStudentRecordServiceImplTest.random();
        jdbc.update("INSERT INTO common_component.door_god_client (app_id, org_id) VALUES (?, ?)", app, orgId);
        // The random org id makes this client the only row for that org.
        long clientId = jdbc.queryForObject("SELECT id FROM common_component.door_god_client WHERE org_id = ?", Long.class, orgId);
        PointsExchangeRuleDto rule = new PointsExchangeRuleDto();
        // 100 money earns 3 points, so 200 earns 6 and 100 earns 3.
        rule.setMoney(100);
        rule.setPoints(3);
        rule.setPointsType(PointsType.PRODUCT.getType());
        ruleService.addRule(rule, PointsStudentRecordServiceImplTest.token(clientId));
        long studentId = PointsStudentRecordServiceImplTest.random();

        CloudQueue queue = cloudAccount.getMNSClient().getQueueRef(PropertiesReader.getValue("mns", "points.topic.queue"));
        String paid = message(orgId, studentId, 200, "pay-" + studentId);
        queue.putMessage(new Message(paid));
        awaitPoints(clientId, studentId, 6);
        // The same uniqRemark again plus a new 100 payment. Reaching 9 rather than 15 shows the
        // repeat earned nothing.
        queue.putMessage(new Message(paid));
        queue.putMessage(new Message(message(orgId, studentId, 100, "pay2-" + studentId)));
        awaitPoints(clientId, studentId, 9);

        Map<String, Object> record = jdbc.queryForMap("SELECT points, money, points_op_type_id, operator_name FROM "
                + "yunying.points_student_record WHERE client_id = ? AND serial_num = ?", clientId, "pay-" + studentId);
        assertEquals(6L, ((Number) record.get("points")).longValue());
        // 200 is stored as 20000.
        assertEquals(20000L, ((Number) record.get("money")).longValue());
        assertEquals(1L, ((Number) record.get("points_op_type_id")).longValue());
        assertEquals("系统", record.get("operator_name"));
    }

    /**
     * money is a double, so the JSON carries 200.0 or 100.0.
     */
    private static String message(long orgId, long studentId, double money, String uniqRemark) {
        return "{\"orgId\":" + orgId + ",\"studentId\":" + studentId + ",\"studentName\":\"王五\",\"pointsType\":"
                + PointsType.PRODUCT.getType() + ",\"money\":" + money + ",\"remark\":\"缴费\",\"uniqRemark\":\"" + uniqRemark + "\"}";
    }

    /** Waits (up to 20 s) until the student's account holds these points; fails with the last balance seen. */
    private void awaitPoints(long clientId, long studentId, int points) throws Exception {
        // The query gives null until the account row exists, and Await.equal keeps polling for up
        // to 20 s.
        assertEquals(points, Await.equal(() -> jdbc.query("SELECT points FROM yunying.points_student_account"
                + " WHERE client_id = ? AND door_god_student_id = ?", rs -> rs.next() ? rs.getInt(1) : null, clientId, studentId),
                points, 20));
    }
}
