/*
 * Integration tests for micro-live lessons, their students and chat messages. A random org id per
 * test instance doubles as room id, message lesson id and part of the open and unique ids, so each
 * run reads only its own rows. The tests check list order and filters, a status sweep by start
 * time, and message paging around a cursor id.
 */
package com.ixtavan.tianxiao.dal.vzhibo.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavan.tianxiao.constant.OrderEnums;
import com.ixtavan.tianxiao.constant.TxVZhiBoLessonStatusEnums;
import com.ixtavan.tianxiao.dal.vzhibo.dao.TxVZhiBoLessonDao;
import com.ixtavan.tianxiao.dal.vzhibo.dao.TxVZhiBoLessonStudentDao;
import com.ixtavan.tianxiao.dal.vzhibo.dao.TxVZhiBoMessageDao;
import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoLesson;
import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoLessonStudent;
import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Micro-live lessons, their audience and their chat messages.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TxVZhiBoDaoImplTest {

    private static final int LIVE = TxVZhiBoLessonStatusEnums.LIVE.getCode();

    @Autowired
    private TxVZhiBoLessonDao lessonDao;
    @Autowired
    private TxVZhiBoLessonStudentDao studentDao;
    @Autowired
    private TxVZhiBoMessageDao messageDao;

    /**
     * JUnit Jupiter creates a new instance for each test method by default, so each test draws its
     * own id. The range 1,000,000,000 to 2,000,000,000 fits in an int.
     */
    private final int orgId = ThreadLocalRandom.current().nextInt(1_000_000_000, 2_000_000_000);

    /**
     * Saves a visible lesson named "lesson " plus the owner id and returns it. Its id is read
     * after save.
     */
    private TxVZhiBoLesson lesson(int ownerId, int status, Date start) {
        TxVZhiBoLesson lesson = new TxVZhiBoLesson();
        lesson.setOrgId(orgId);
        lesson.setRoomId(orgId);
        lesson.setOwnerId(ownerId);
        lesson.setOwnerType(1);
        lesson.setName("lesson " + ownerId);
        lesson.setHidden(0);
        lesson.setStatus(status);
        lesson.setStartTime(start);
        lessonDao.save(lesson);
        return lesson;
    }

    @Test
    void ownAndOtherLessonsAndStatusSync() {
        // 30 days × 24 × 3,600,000 ms before now.
        Date longAgo = new Date(System.currentTimeMillis() - 30L * 24 * 3600_000L);
        TxVZhiBoLesson own = lesson(1, LIVE, longAgo);
        TxVZhiBoLesson other = lesson(2, LIVE, new Date());
        lesson(1, TxVZhiBoLessonStatusEnums.DELETED.getCode(), new Date());

        // The deleted lesson is absent even under ALL, and the later-started lesson comes first.
        // The last argument, 10, caps the list.
        assertEquals(Arrays.asList(other.getId(), own.getId()), ids(lessonDao.list(orgId, null, null,
                TxVZhiBoLessonStatusEnums.ALL.getCode(), null, null, null, 10)));
        assertEquals(Arrays.asList(own.getId()), ids(lessonDao.list(orgId, 1, 1, null, null, null, null, 10)));
        assertEquals(Arrays.asList(other.getId()), ids(lessonDao.listOthers(orgId, 1, 1, null, null, null, null, 10)));
        // The name search "lesson" with other's id as cursor leaves only own, which was saved
        // before it.
        assertEquals(Arrays.asList(own.getId()), ids(lessonDao.list(orgId, null, null, null, null, "lesson",
                other.getId(), 10)));

        // The cutoff is 7 days ago. Only own, started 30 days ago, is expected to move to DONE.
        // The call takes no org id.
        lessonDao.syncLessonStatus(new Date(System.currentTimeMillis() - 7L * 24 * 3600_000L),
                TxVZhiBoLessonStatusEnums.DONE.getCode());
        assertEquals(TxVZhiBoLessonStatusEnums.DONE.getCode(), lessonDao.getById(own.getId()).getStatus().intValue());
        assertEquals(LIVE, lessonDao.getById(other.getId()).getStatus().intValue());

        TxVZhiBoLessonStudent student = new TxVZhiBoLessonStudent();
        // The lesson id is stored as an int.
        student.setLessonId(own.getId().intValue());
        student.setOpenId("open-" + orgId);
        student.setStatus(1);
        studentDao.save(student);
        assertEquals(1, studentDao.mapOpenIdStatus(own.getId(), Arrays.asList("open-" + orgId)).get("open-" + orgId)
                .intValue());
        // One student falls between longAgo and a minute from now for this org, keyed by the org
        // id as a long.
        assertEquals(1, studentDao.getLessonStudentTotal(longAgo, new Date(System.currentTimeMillis() + 60_000L),
                Arrays.asList((long) orgId)).get((long) orgId).intValue());
    }

    @Test
    void messageHistoryAroundACursor() {
        int lessonId = orgId;
        List<Long> ids = new ArrayList<>();
        // Saves m0 to m3 with unique ids orgId-0 to orgId-3 and collects their ids in save order.
        for (int i = 0; i < 4; i++) {
            TxVZhiBoMessage message = new TxVZhiBoMessage();
            message.setLessonId(lessonId);
            message.setAreaType(1);
            message.setUniqueId(orgId + "-" + i);
            message.setContent("m" + i);
            message.setCreateTime(new Date());
            messageDao.save(message);
            ids.add(message.getId());
        }
        // Descending from cursor ids[2] with size 5 gives the two earlier messages, newest first.
        assertEquals(Arrays.asList(ids.get(1), ids.get(0)),
                mids(messageDao.history((long) lessonId, ids.get(2), 5, 1, OrderEnums.DESC.getCode())));
        // Ascending from cursor ids[1] with size 2 gives ids[2] and ids[3].
        assertEquals(Arrays.asList(ids.get(2), ids.get(3)),
                mids(messageDao.history((long) lessonId, ids.get(1), 2, 1, OrderEnums.ASC.getCode())));
        // The latest two come back oldest first.
        assertEquals(Arrays.asList(ids.get(2), ids.get(3)), mids(messageDao.getLatestMsgFromDB(lessonId, 2, 1)));

        // One row matches orgId-3 in area 1. After it is gone the latest two shift to ids[1] and
        // ids[2].
        assertEquals(1, messageDao.deleteByUniqueIdsAndAreaType(lessonId, Arrays.asList(orgId + "-3"), 1));
        assertEquals(ids.get(2), messageDao.getByUniqueId(orgId + "-2").getId());
        assertEquals(Arrays.asList(ids.get(1), ids.get(2)), mids(messageDao.getLatestMsgFromDB(lessonId, 2, 1)));
    }

    /**
     * Keeps list order so the assertions compare order as well as membership.
     */
    private static List<Long> ids(List<TxVZhiBoLesson> lessons) {
        List<Long> ids = new ArrayList<>();
        for (TxVZhiBoLesson lesson : lessons) {
            ids.add(lesson.getId());
        }
        return ids;
    }

    private static List<Long> mids(List<TxVZhiBoMessage> messages) {
        List<Long> ids = new ArrayList<>();
        for (TxVZhiBoMessage message : messages) {
            ids.add(message.getId());
        }
        return ids;
    }
}
