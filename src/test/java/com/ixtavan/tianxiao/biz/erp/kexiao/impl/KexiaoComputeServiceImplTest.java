/*
 * Integration tests of kexiao computation: each test seeds a course, its consume rule, a started
 * lesson and a paid purchase with raw SQL, then drives computeKexiao either from the change logs a
 * real sign-in writes or from hand-built logs. Results are read straight from the student kexiao
 * table and the signup-lesson table. sign() takes the highest log id first, so that only the logs
 * written by its own sign-in are computed. The asserts show which sign statuses and rule values
 * leave a consumption record.
 */
package com.ixtavan.tianxiao.biz.erp.kexiao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.common.collect.ImmutableMap;
import com.ixtavan.tianxiao.biz.erp.kexiao.KexiaoComputeService;
import com.ixtavan.tianxiao.constant.KexiaoChangeEvent;
import com.ixtavan.tianxiao.constant.SignStatus;
import com.ixtavan.tianxiao.dal.org.dao.KexiaoChangeLogDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.po.KexiaoChangeLog;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentLesson;
import com.ixtavan.tianxiao.sal.course.service.OrgLessonSignService;
import com.ixtavan.tianxiao.sal.course.service.OrgSignupCourseLessonService;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/** Kexiao of 024: records computed from the sign-in change logs under the course's consume rule. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class KexiaoComputeServiceImplTest {

    @Autowired
    private KexiaoComputeService kexiaoComputeService;
    @Autowired
    private OrgLessonSignService signService;
    @Autowired
    private OrgSignupCourseLessonService signupCourseLessonService;
    @Autowired
    private KexiaoChangeLogDao changeLogDao;
    @Autowired
    private OrgStudentLessonDao orgStudentLessonDao;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Random id in [100_000_000, 2_000_000_000), so rows of different tests and runs rarely
     * collide in the shared database.
     */
    private static long id() {
        return ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
    }

    /** A started lesson of a course with the rule; one student in it, who bought 3 lessons for 90.00. */
    private OrgStudentLesson lessonWithPurchase(long orgId, int rule) {
        long courseId = id();
        long lessonId = id();
        // The course is its own class (class_id is set to courseId below), and its charge unit is
        // 1.
        jdbcTemplate.update("insert into cdb.org_course(id, org_number, number, name, charge_unit, course_type,"
                + " is_course, is_class, isdel) values (?, ?, ?, '围棋', 1, 2, 1, 1, 0)", courseId, id(), id());
        jdbcTemplate.update("insert into tts.org_course_consume_rule(org_id, course_id, rule_value) values (?, ?, ?)",
                orgId, courseId, rule);
        jdbcTemplate.update("insert into tts.org_class_lesson(id, org_id, course_id, number, start_time, end_time)"
                + " values (?, ?, ?, 1, now() - interval 2 hour, now() - interval 1 hour)", lessonId, orgId, courseId);
        long studentLessonId = id();
        jdbcTemplate.update("insert into tts.org_student_lesson(id, org_id, course_id, lesson_id, student_id, lesson_type,"
                + " lesson_duration) values (?, ?, ?, ?, ?, 0, 60)", studentLessonId, orgId, courseId, lessonId, id());
        OrgStudentLesson studentLesson = orgStudentLessonDao.getById(studentLessonId);
        // The purchase pays 9000 for a count of 3 and lesson_count 3, so one lesson's share traced
        // by the asserts is 9000 / 3 = 3000.
        jdbcTemplate.update("insert into yunying.org_signup_course(org_id, user_id, signup_purchase_id, org_course_id,"
                + " class_id, pay_price, count, lesson_count, charge_unit, status) values (?, ?, ?, ?, ?, 9000, 3, 3, 1, 2)",
                orgId, studentLesson.getUserId(), id(), courseId, courseId);
        // Links the student lesson to the purchase, which gives the tx_signup_course_lesson row
        // that kexiaoStatus reads.
        signupCourseLessonService.saveSignupCourseLessons(orgId, courseId, Collections.singletonList(studentLesson));
        return studentLesson;
    }

    /** Signs the student in, then computes kexiao from the change logs the sign wrote. */
    private void sign(long orgId, OrgStudentLesson lesson, SignStatus status) {
        // The highest log id before signing, 0 on an empty table; logs at or below it are dropped
        // below, so that earlier tests' logs for the same org are not computed again.
        long lastLog = jdbcTemplate.queryForObject("select coalesce(max(id), 0) from yunying.tx_kexiao_change_log", Long.class);
        signService.orgStudentLessonBatchFastSign(orgId, 1L, Collections.singletonList(lesson.getLessonId()),
                ImmutableMap.of(lesson.getUserId(), status.getCode()));
        List<KexiaoChangeLog> logs = changeLogDao.selectByTime(orgId, null, null);
        logs.removeIf(log -> log.getId() <= lastLog);
        kexiaoComputeService.computeKexiao(orgId, logs);
    }

    private void compute(long orgId, KexiaoChangeEvent event, String info) {
        // The log is built in memory and never saved; computeKexiao gets it directly.
        kexiaoComputeService.computeKexiao(orgId, Collections.singletonList(log(orgId, event.getType(), info)));
    }

    private static KexiaoChangeLog log(long orgId, int event, String info) {
        KexiaoChangeLog log = new KexiaoChangeLog();
        log.setOrgId(orgId);
        log.setEventType(event);
        log.setInfo(info);
        log.setCreateTime(new Date());
        return log;
    }

    /** The amount consumed by the student lesson, -1 without a record. */
    private long consumed(OrgStudentLesson lesson) {
        return jdbcTemplate.queryForObject("select coalesce(sum(amount), -1) from yunying.tx_org_student_kexiao"
                + " where student_lesson_id = ?", Long.class, lesson.getId());
    }

    private int kexiaoStatus(OrgStudentLesson lesson) {
        return jdbcTemplate.queryForObject("select kexiao_status from yunying.tx_signup_course_lesson"
                + " where lesson_id = ? and user_id = ?", Integer.class, lesson.getLessonId(), lesson.getUserId());
    }

    @Test
    void aSignedStudentConsumesTheLessonsShareOfThePurchase() {
        long orgId = id();
        OrgStudentLesson lesson = lessonWithPurchase(orgId, 1);
        sign(orgId, lesson, SignStatus.SIGNED);
        assertEquals(3000L, consumed(lesson));
        assertEquals(1, kexiaoStatus(lesson));

        // signed again as absent: rule 1 consumes attended lessons only
        sign(orgId, lesson, SignStatus.ABSENT);
        assertEquals(-1L, consumed(lesson));
        assertEquals(0, kexiaoStatus(lesson));
    }

    @Test
    void theRuleDecidesWhichStatusesConsumeAndDeletedLessonsLoseTheirRecords() {
        long orgId = id();
        OrgStudentLesson lesson = lessonWithPurchase(orgId, 1);
        sign(orgId, lesson, SignStatus.LEAVE);
        assertEquals(-1L, consumed(lesson));

        // The rule-change info is JSON holding the course id and the new rule value, filled in by
        // String.format.
        String rule = "{\"courseId\":" + lesson.getCourseId() + ",\"ruleValue\":%d}";
        compute(orgId, KexiaoChangeEvent.KEXIAO_REUL, String.format(rule, 3));
        assertEquals(3000L, consumed(lesson));
        compute(orgId, KexiaoChangeEvent.KEXIAO_REUL, String.format(rule, 5));
        assertEquals(-1L, consumed(lesson));
        compute(orgId, KexiaoChangeEvent.KEXIAO_REUL, String.format(rule, 0));
        assertEquals(3000L, consumed(lesson));

        // an unknown event aborts the whole batch before anything changes
        String deleted = "{\"lessonIds\":[" + lesson.getLessonId() + "]}";
        assertThrows(RuntimeException.class, () -> kexiaoComputeService.computeKexiao(orgId,
                Arrays.asList(log(orgId, KexiaoChangeEvent.DEL_LESSON.getType(), deleted), log(orgId, 99, "{}"))));
        assertEquals(3000L, consumed(lesson));
        // Alone, the lesson-deletion event removes the student's record.
        compute(orgId, KexiaoChangeEvent.DEL_LESSON, deleted);
        assertEquals(-1L, consumed(lesson));
    }
}
