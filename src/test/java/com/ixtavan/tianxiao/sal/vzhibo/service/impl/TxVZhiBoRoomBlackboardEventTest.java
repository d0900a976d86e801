/*
 * Exercises the live-lesson services against the database of a running application, with rows made
 * under a random org id. Each test calls the room, blackboard, lesson, event-log, message or
 * audience service and checks what it returns or writes. Helpers insert the org's account and info
 * rows, save a live lesson, and read the event log back as printed rows, so whole rows compare as
 * strings. Tests that need the org's name or account call org() first. Other tests use the org id
 * directly as a room id or lesson id, with no org rows behind it.
 */
package com.ixtavan.tianxiao.sal.vzhibo.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.commons.lang.utils.PropertiesReader;
import com.ixtavan.tianxiao.constant.TxVZhiBoLessonStatusEnums;
import com.ixtavan.tianxiao.dal.push.constant.MessageSource;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.vzhibo.dao.TxVZhiBoLessonDao;
import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoLesson;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.common.api.ConsulterAPIService;
import com.ixtavan.tianxiao.sal.vzhibo.service.AudienceService;
import com.ixtavan.tianxiao.sal.vzhibo.constant.OrgFieldTypeEnums;
import com.ixtavan.tianxiao.sal.vzhibo.service.TxVZhiBoBlackboardService;
import com.ixtavan.tianxiao.sal.vzhibo.service.TxVZhiBoEventLogService;
import com.ixtavan.tianxiao.sal.vzhibo.service.TxVZhiBoLessonService;
import com.ixtavan.tianxiao.sal.vzhibo.service.TxVZhiBoMessageService;
import com.ixtavan.tianxiao.sal.vzhibo.service.TxVZhiBoRoomService;
import com.ixtavan.tianxiao.sal.vzhibo.vo.FieldUpdateVO;
import com.ixtavan.tianxiao.sal.vzhibo.vo.MessageInfo;
import com.ixtavan.tianxiao.sal.vzhibo.vo.TxVZhiBoBlackboardDto;
import com.ixtavan.tianxiao.sal.vzhibo.vo.TxVZhiBoRoomDetailVO;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.client.RestTemplate;

/**
 * WeChat live lessons: an org's room, a lesson's blackboard, the lessons' event log and the viewers turned into clues
 * and students.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TxVZhiBoRoomBlackboardEventTest {

    @Autowired
    private TxVZhiBoRoomService roomService;
    @Autowired
    private TxVZhiBoBlackboardService blackboardService;
    @Autowired
    private TxVZhiBoEventLogService eventLogService;
    @Autowired
    private TxVZhiBoLessonService lessonService;
    @Autowired
    private TxVZhiBoLessonDao lessonDao;
    @Autowired
    private TxVZhiBoMessageService messageService;
    @Autowired
    private AudienceService audienceService;
    @Autowired
    private ConsulterAPIService consulterAPIService;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Drawn per test instance from 1,000,000,000 up to 2,000,000,000 (exclusive), so repeated runs
     * on one database rarely meet an earlier run's rows. JUnit Jupiter makes a new instance for
     * each test method by default.
     */
    private final int orgId = ThreadLocalRandom.current().nextInt(1_000_000_000, 2_000_000_000);
    /**
     * Kept 500,000,000 below the id, so number and id differ for the same org. For example, id
     * 1,234,567,890 gives number 734,567,890, which lets a lookup by NUMBER be told apart from one
     * by ID.
     */
    private final int orgNumber = orgId - 500_000_000;

    private void org() {
        // The room's name and detail assertions rest on these two rows. Shortname 某某 is the part
        // expected inside the room name.
        jdbc.update("INSERT INTO yunying.org_account (id, number, mobile) VALUES (?, ?, ?)", orgId, orgNumber, "13800000000");
        jdbc.update("INSERT INTO yunying.org_info (org_id, name, shortname) VALUES (?, ?, ?)", orgId, "某某培训学校", "某某");
    }

    /**
     * Saves a lesson owned by the org itself, in LIVE status and starting now, under the given
     * room id. That room need not exist. Callers read the generated id from the returned object
     * after save.
     */
    private TxVZhiBoLesson lesson(Integer roomId) {
        TxVZhiBoLesson lesson = new TxVZhiBoLesson();
        lesson.setOrgId(orgId);
        lesson.setOrgNumber(orgNumber);
        lesson.setRoomId(roomId);
        lesson.setOwnerId(orgId);
        lesson.setOwnerType(0);
        lesson.setName("lesson");
        lesson.setHidden(0);
        lesson.setStatus(TxVZhiBoLessonStatusEnums.LIVE.getCode());
        lesson.setStartTime(new Date());
        lessonDao.save(lesson);
        return lesson;
    }

    /**
     * Builds the single-field edit that room update takes: the room id, the field's name and its
     * new value as text.
     */
    private static FieldUpdateVO field(Integer id, String field, String value) {
        FieldUpdateVO vo = new FieldUpdateVO();
        vo.setId(id);
        vo.setField(field);
        vo.setValue(value);
        return vo;
    }

    @Test
    void roomIsMadeOncePerOrgAndReadWithItsLessons() {
        org();
        // create is called twice, and the second call must hand back the same id, so an org gets
        // at most one room.
        Map<String, Object> created = roomService.create(orgId);
        Integer roomId = (Integer) created.get("id");
        assertEquals(roomId, roomService.create(orgId).get("id"));
        lesson(roomId);

        // Looked up by org number rather than id. The name is expected as the shortname followed
        // by 的直播间, and the live count as 1 for the one LIVE lesson saved above.
        TxVZhiBoRoomDetailVO detail = roomService.detail(orgNumber, OrgFieldTypeEnums.NUMBER, null);
        assertEquals(roomId, detail.getId());
        assertEquals("某某的直播间", detail.getName());
        assertEquals(orgId, detail.getOrgId());
        assertTrue(detail.getRoomUrl().endsWith("/" + orgNumber));
        assertEquals(1, detail.getCountMap().get("live"));
        // The share URL must be the same address the detail reports.
        assertEquals(detail.getRoomUrl(), roomService.getShareData(roomId).getShareUrl());
        assertEquals(orgId, roomService.getById(roomId).getOrgId());
    }

    @Test
    void roomUpdatesOnlyItsOwnFieldsOfTheOrgsRoom() {
        org();
        // There is no create call here, so the test relies on getBaseInfo yielding a room for a
        // fresh org.
        Integer roomId = roomService.getBaseInfo(orgId, OrgFieldTypeEnums.ID).getId();
        assertEquals(1, roomService.update(orgId, field(roomId, "name", "新名字")));
        assertEquals("新名字", roomService.getById(roomId).getName());
        // update returns 1 for an allowed field. It returns -1 for orgId, which is not an editable
        // field, and when another org tries to edit this room.
        assertEquals(-1, roomService.update(orgId, field(roomId, "orgId", "1")));
        assertEquals(-1, roomService.update(orgId + 1, field(roomId, "description", "x")));
        // An org id with no org rows makes detail throw instead of returning a result.
        assertThrows(BussinessException.class, () -> roomService.detail(orgId + 1, OrgFieldTypeEnums.ID, null));
    }

    /**
     * Two DTOs built from the same storage id are expected to compare equal in the list assertions
     * below.
     */
    private static TxVZhiBoBlackboardDto pic(long storageId) {
        TxVZhiBoBlackboardDto dto = new TxVZhiBoBlackboardDto();
        dto.setStorageId(storageId);
        dto.setUrl("http://localhost:18080/storage/" + storageId + ".png");
        return dto;
    }

    @Test
    void blackboardIsSavedWholeAndReadInOrderPerOrg() throws Exception {
        // The org id doubles as the lesson id, since no lesson row is needed for the blackboard.
        int lessonId = orgId;
        // The order 2 then 1 comes back as given, not sorted by storage id. The next save replaces
        // the whole list instead of appending. Another org reading the same lesson id gets an
        // empty list.
        blackboardService.saveBlackboard(Arrays.asList(pic(2), pic(1)), lessonId, orgId);
        assertEquals(Arrays.asList(pic(2), pic(1)), blackboardService.getPics(lessonId, orgId));
        blackboardService.saveBlackboard(Arrays.asList(pic(3)), lessonId, orgId);
        assertEquals(Arrays.asList(pic(3)), blackboardService.getPics(lessonId, orgId));
        assertTrue(blackboardService.getPics(lessonId, orgId + 1).isEmpty());
    }

    /**
     * Returns each event-log row of the lesson in insertion order, printed as the list of its five
     * values in SELECT order, with SQL NULL shown as null. For example, org 5, user 5, user type
     * 1, event type 2 and no flag print as [5, 5, 1, 2, null].
     */
    private List<String> events(long lessonId) {
        return jdbc.queryForList("SELECT org_id, user_id, user_type, event_type, flag FROM yunying.tx_vzhibo_event_log"
                + " WHERE lesson_id = ? ORDER BY id", lessonId).stream().map(r -> r.values().toString())
                .collect(Collectors.toList());
    }

    @Test
    void endingALessonLogsTheOrgsExitAndMarksAreLogged() {
        TxVZhiBoLesson lesson = lesson(orgId);
        int lessonId = lesson.getId().intValue();
        // A different org cannot end the lesson: end returns false, and the row check below shows
        // it logged nothing.
        assertTrue(!lessonService.end(orgId + 1, null, lessonId));
        assertTrue(lessonService.end(orgId, null, lessonId));
        assertEquals(TxVZhiBoLessonStatusEnums.DONE.getCode(), lessonDao.getById(lesson.getId()).getStatus());
        // markEvent with no org id writes a row whose org_id is null, carrying user 7 and the
        // invite flag.
        eventLogService.markEvent(null, lessonId, 7, "invite_abc");
        // Exactly two rows are expected: one from the owner's successful end, then the marked
        // event.
        assertEquals(Arrays.asList("[" + orgId + ", " + orgId + ", 1, 2, null]", "[null, 7, null, 3, invite_abc]"),
                events(lessonId));
    }

    @Test
    void aDeletedOrMissingLessonIsNotLiving() {
        int lessonId = lesson(orgId).getId().intValue();
        assertTrue(lessonService.checkLessonIsLiving(lessonId));
        assertTrue(lessonService.delete(orgId, null, lessonId));
        assertFalse(lessonService.checkLessonIsLiving(lessonId));
        // A negated id stands for a lesson with no row, which must also read as not living.
        assertFalse(lessonService.checkLessonIsLiving(-lessonId));
    }

    @Test
    void ccUrlCarriesTheServersTokenAndMessagesArePushedToTheDevices() throws Exception {
        TxVZhiBoLesson lesson = lesson(orgId);
        int lessonId = lesson.getId().intValue();
        String device = "dev-" + orgId;
        // Asking for the CC address already logs one event row for the org, before any message is
        // sent.
        String url = messageService.getCCUrl(lessonId, null, orgId, device);
        // The token after the configured socket address must be one or more word characters.
        assertTrue(url.matches("ws://localhost:18080/cc/ws\\?token=\\w+"), url);
        assertEquals(Collections.singletonList("[" + orgId + ", " + orgId + ", 1, 1, null]"), events(lessonId));

        MessageInfo info = new MessageInfo();
        info.setLessonId(lessonId);
        info.setAreaType(1);
        info.setMsgType(1);
        info.setOpenId("o-" + orgId);
        info.setContent("hello " + orgId);
        // send pushes to the given device set, and the stored message is expected to get id 1.
        assertEquals(1L, messageService.send(info, Collections.singleton(device)).getId());
        // The CC server at cc_api_url records what it pushed per device, and the message content
        // must appear there.
        String pushed = new RestTemplate().getForObject(
                PropertiesReader.getValue("config", "cc_api_url") + "/pushed?device_id=" + device, String.class);
        assertTrue(pushed.contains("hello " + orgId), pushed);

        lessonService.end(orgId, null, lessonId);
        // Once the lesson has ended, getCCUrl returns an empty string instead of an address.
        assertEquals("", messageService.getCCUrl(lessonId, null, orgId, device));
    }

    private Map<String, Object> viewer(String openId) {
        // Reads the consult-user row of this org for the viewer's openid; the tests read
        // is_consulter and student_id from it.
        return jdbc.queryForMap("SELECT * FROM yunying.tx_consult_user WHERE org_id = ? AND weixin_open_id = ?", orgId, openId);
    }

    @Test
    void viewersBecomeCluesAndStudents() {
        org();
        String[] openIds = {"o1-" + orgId, "o2-" + orgId};
        for (String openId : openIds) {
            // as a viewer's entry saves it, then the mobile the viewer gives
            TxConsultUser consult = new TxConsultUser();
            consult.setOrgId((long) orgId);
            consult.setWeixinOpenId(openId);
            consult.setName("观众" + openId);
            consult.setConsultSource(MessageSource.VZHIBO.getValue());
            consulterAPIService.saveOrUpdateByWechatOpenId(consult);
            // The mobile is 139 followed by eight random digits, eleven digits in all.
            audienceService.saveConsultMobile(openId, "139" + ThreadLocalRandom.current().nextInt(10_000_000, 99_999_999), orgId);
        }
        // The first viewer goes from consult to clue, with is_consulter set to 1, and then from
        // clue to student. The second goes from consult to student in one call.
        audienceService.transConsultToClue(openIds[0], orgId, null);
        assertEquals(1, ((Number) viewer(openIds[0]).get("is_consulter")).intValue());
        audienceService.transClueToStudent(openIds[0], orgId, null);
        audienceService.transConsultToStudent(openIds[1], orgId, null);
        // Both paths must leave a student_id on the viewer row that points to an org_students row
        // of the same org, named as the viewer.
        for (String openId : openIds) {
            Object studentId = viewer(openId).get("student_id");
            assertEquals("观众" + openId, jdbc.queryForObject("SELECT student_name FROM yunying.org_students WHERE id = ? AND org_id = ?",
                    String.class, studentId, orgId));
        }
    }
}
