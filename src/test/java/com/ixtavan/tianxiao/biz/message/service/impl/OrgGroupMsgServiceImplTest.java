/*
 * Runs OrgGroupMsgService inside a started Spring Boot application against real tables, with
 * WechatStandIn answering the WeChat calls. Each test draws random org, user and class ids and
 * writes the rows it needs through JdbcTemplate. It then calls the service and checks both the
 * template messages WechatStandIn recorded and the rows the service wrote. account must run before
 * fan, because a fan is bound to the app id that account registers. templateMessages is read after
 * sending and waits until the expected count has been recorded.
 */
package com.ixtavan.tianxiao.biz.message.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixtavan.tianxiao.Await;
import com.ixtavan.tianxiao.biz.message.dto.request.GroupMsgSendRequestDto;
import com.ixtavan.tianxiao.biz.message.dto.response.GroupMsgSendResponseDto;
import com.ixtavan.tianxiao.biz.message.service.OrgGroupMsgService;
import com.ixtavan.tianxiao.dal.org.po.OrgGroupMsg;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.wechat.helper.WechatStandIn;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.CourseSmsTokenUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Part 028: a group message to an org's fans and the students of a class goes out as WeChat template messages
 * (through 074 and the WeChat stand-in); it is listed and shown to its org only.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OrgGroupMsgServiceImplTest {

    /**
     * The token goes in through the %s placeholder. The tests cut the token back out after the '='
     * and compare the part before '%' with the URLs that are listed.
     */
    private static final String URL = "http://localhost:18080/m/groupmsg?token=%s";
    private static final ObjectMapper JSON = new ObjectMapper();

    @Autowired
    private OrgGroupMsgService groupMsgService;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Random ids between 100,000,000 and 2,000,000,000 fit in an int and make clashes with rows
     * left by earlier runs on the same database unlikely.
     */
    private static int id() {
        return ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
    }

    /** A verified service account of the org, authorised on the WeChat stand-in and in the tables; its app id. */
    private String account(int org) throws Exception {
        String appId = "wx" + org;
        // WechatStandIn answers the authorization with a refresh token. The same token is written
        // into the authorization row, so the table and WechatStandIn agree on it.
        String refreshToken = JSON.readTree(WechatStandIn.post("authorize", "{\"appid\":\"" + appId + "\",\"user_name\":\"gh_" + org
                + "\",\"nick_name\":\"机构" + org + "\",\"service_type\":2,\"verify_type\":0,\"func_info\":[1]}"))
                .get("authorizer_refresh_token").asText();
        jdbc.update("insert into yunying.org_wechat_authorization_info (org_id, authorizer_app_id,"
                + " authorizer_refresh_token, func_info, is_del) values (?, ?, ?, '1', 0)", org, appId, refreshToken);
        jdbc.update("insert into yunying.org_wechat_authorizer_info (org_id, authorizer_app_id, service_type,"
                + " verify_type, is_del) values (?, ?, 2, 0, 0)", org, appId);
        return appId;
    }

    /** A follower of the account; the fan's id. */
    private long fan(String appId, String openId) throws Exception {
        // The follow is recorded on both sides: WechatStandIn learns that the open id follows the
        // app, and org_wechat_fans gets a subscribed, undeleted row.
        WechatStandIn.post("follow", "{\"appid\":\"" + appId + "\",\"openid\":\"" + openId + "\"}");
        jdbc.update("insert into yunying.org_wechat_fans (authorizer_app_id, open_id, subscribe, is_del)"
                + " values (?, ?, 1, 0)", appId, openId);
        // max(id) picks the row just inserted for this open id, which carries the org id and so
        // differs from test to test.
        return jdbc.queryForObject("select max(id) from yunying.org_wechat_fans where open_id = ?", Long.class, openId);
    }

    private List<JsonNode> templateMessages(String appId, int atLeast) throws Exception {
        // Rereads the templateMessages array of the account's state until it holds at least
        // atLeast entries, so the assertions don't run before the sends are recorded. The last
        // argument bounds the wait.
        return Await.until(() -> {
            List<JsonNode> sent = new ArrayList<>();
            JSON.readTree(WechatStandIn.state(appId)).get("templateMessages").forEach(sent::add);
            return sent;
        }, sent -> sent.size() >= atLeast, 20);
    }

    @Test
    void aGroupMessageReachesTheFansAndTheClassesStudentsAndCanBeSentAgain() throws Exception {
        int org = id();
        long userId = id();
        long classId = id();
        String appId = account(org);
        long fanId = fan(appId, "fan-" + org);
        // This second follower is not picked as a fan. It gets the message only as the class's
        // student, whose weixin field holds its open id.
        fan(appId, "stu-" + org);
        jdbc.update("insert into yunying.org_students (org_id, user_id, weixin, del_status) values (?, ?, ?, 0)", org,
                userId, "stu-" + org);
        jdbc.update("insert into tts.org_student_course (org_id, course_id, student_id, status, del_status)"
                + " values (?, ?, ?, 0, 0)", org, classId, userId);

        GroupMsgSendRequestDto request = new GroupMsgSendRequestDto();
        request.setSubject("停课通知");
        request.setContent("明天[img src=a.png]停课，请各位家长相互转告");
        request.setMsgType(1);
        request.setFanIds(String.valueOf(fanId));
        request.setCourseIds(String.valueOf(classId));
        // One fan and one class with one student should give two recipients.
        OrgGroupMsg msg = groupMsgService.sendGroupMsg(request, (long) org, URL);

        List<JsonNode> sent = templateMessages(appId, 2);
        // There are exactly two after waiting for two, so neither recipient got a duplicate.
        assertEquals(2, sent.size());
        List<String> to = new ArrayList<>();
        for (JsonNode one : sent) {
            to.add(one.get("touser").asText());
            assertEquals("停课通知", one.at("/data/keyword1/value").asText());
            assertEquals(String.valueOf(msg.getId()), one.at("/data/keyword2/value").asText());
            // In the preview, the image tag in the content is replaced by a fixed marker and a
            // trailing ellipsis is added.
            assertEquals("明天[图片]停课，请各位家长相互转告...", one.at("/data/keyword3/value").asText());
            // The token is whatever follows '=' in the filled URL. Decoding it must give the new
            // message's id as msgId.
            String token = one.get("url").asText().substring(URL.indexOf('=') + 1);
            assertEquals(msg.getId().longValue(),
                    ((Number) CourseSmsTokenUtil.decodeToken(token).getParams().get("msgId")).longValue());
        }
        // Sorting makes the check independent of the order in which messages were sent.
        to.sort(null);
        assertEquals(Arrays.asList("fan-" + org, "stu-" + org), to);
        assertEquals(2, msg.getReceiverSize().intValue());

        // The receiver rows are awaited separately from the messages, with a shorter bound.
        Await.until(() -> jdbc.queryForObject("select count(1) from yunying.org_group_msg_receiver where msg_id = ?",
                Integer.class, msg.getId()), n -> n >= 2, 5);
        // Ordering by type puts the fan first (type 1, with its fan id) and the student second
        // (type 2, with its user id).
        assertEquals(fanId + ":1," + userId + ":2", jdbc.queryForObject("select group_concat(concat(receiver_id, ':', type)"
                + " order by type) from yunying.org_group_msg_receiver where msg_id = ?", String.class, msg.getId()));
        // Resending by id reaches both recipients again, so two more messages make four.
        groupMsgService.sendGroupMsg(msg.getId(), (long) org, URL);
        assertEquals(4, templateMessages(appId, 4).size());
    }

    /**
     * The student is chosen both by its org_students id and as a member of the class, yet the list
     * reports one receiver.
     */
    @Test
    void aStudentChosenAlsoThroughTheClassIsCountedOnce() {
        int org = id();
        long userId = id();
        long classId = id();
        jdbc.update("insert into yunying.org_students (org_id, user_id, weixin, del_status) values (?, ?, ?, 0)", org,
                userId, "stu-" + org);
        // setStudentIds takes the student's row id, while the class membership row refers to the
        // user id.
        long studentId = jdbc.queryForObject("select max(id) from yunying.org_students where user_id = ?", Long.class, userId);
        jdbc.update("insert into tts.org_student_course (org_id, course_id, student_id, status, del_status)"
                + " values (?, ?, ?, 0, 0)", org, classId, userId);

        GroupMsgSendRequestDto request = new GroupMsgSendRequestDto();
        request.setSubject("停课通知");
        request.setContent("明天停课");
        request.setMsgType(1);
        request.setStudentIds(String.valueOf(studentId));
        request.setCourseIds(String.valueOf(classId));
        groupMsgService.sendGroupMsg(request, (long) org, URL);
        assertEquals(1, groupMsgService.groupMsgList((long) org, new PageDto(), URL).get(0).getReceiverSize().intValue());
    }

    @Test
    void aMessageWithoutReceiversIsRefusedAndOnlyItsOrgSeesIt() {
        int org = id();
        GroupMsgSendRequestDto nobody = new GroupMsgSendRequestDto();
        nobody.setSubject("无人");
        // A random class with no students yields no receivers, and the service refuses such a
        // message.
        nobody.setCourseIds(String.valueOf(id()));
        assertThrows(BussinessException.class, () -> groupMsgService.sendGroupMsg(nobody, (long) org, URL));

        // The message row is written directly, with a non-breaking space in its content, a
        // receiver count and a fixed create time.
        jdbc.update("insert into yunying.org_group_msg (org_id, subject, content, receiver_size, create_time)"
                + " values (?, '通知', '内容\u00a0末尾', 3, '2020-05-06 07:08:09')", org);
        long msgId = jdbc.queryForObject("select max(id) from yunying.org_group_msg where org_id = ?", Long.class, org);
        List<GroupMsgSendResponseDto> list = groupMsgService.groupMsgList((long) org, new PageDto(), URL);
        assertEquals(1, list.size());
        // The listed send time keeps only the date part of create_time.
        assertEquals("2020-05-06", list.get(0).getSendTime());
        // Only the prefix before the token placeholder is checked, because the token differs for
        // each message.
        assertTrue(list.get(0).getUrl().startsWith(URL.substring(0, URL.indexOf('%'))));

        // The detail rewrites the non-breaking space in the stored content, as the expected text
        // shows.
        assertEquals("内容  末尾", groupMsgService.groupMsgDetail((long) org, msgId, null, null).getContent());
        // Asking for the same message as a different org is refused.
        assertThrows(BussinessException.class, () -> groupMsgService.groupMsgDetail((long) org + 1, msgId, null, null));
    }
}
