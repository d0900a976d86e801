/*
 * Runs the lesson-comment service inside a live Spring Boot context against a real database.
 * Fixtures are inserted directly with JdbcTemplate, which lets each test choose lesson times,
 * participants and org settings. Ids come from a random range, so repeated runs do not collide,
 * and nothing is cleaned up afterwards. lesson() builds the shared fixture and returns its ids as
 * an array in a fixed order. addComment is then called, and its results are read back three ways:
 * through the service's own query methods, through raw SQL on tts.org_lesson_comment, and through
 * SentSms for any text messages sent.
 */
package com.ixtavan.tianxiao.sal.comment.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.Rows;
import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.dal.msg.dao.TxSmsCountDao;
import com.ixtavan.tianxiao.dal.sync.constant.MsgSyncType;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.comment.constant.CommentErrorCode;
import com.ixtavan.tianxiao.sal.comment.constant.CommentReqType;
import com.ixtavan.tianxiao.sal.comment.dto.CommentInfoDto;
import com.ixtavan.tianxiao.sal.comment.dto.request.CommentAddRequestDto;
import com.ixtavan.tianxiao.sal.comment.service.LessonCommentService;
import com.ixtavan.tianxiao.util.SentSms;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Lesson comments: a teacher's comment stored and sent to the student, the rules of adding one, the
 * default comments of old lessons and a student's comment replacing its default one.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class LessonCommentServiceImplTest {

    /**
     * Format string passed to addComment as the detail link. It has three %s slots, one for each
     * query value: token, lessonId and role.
     */
    private static final String DETAIL_URL = "http://localhost:18080/m/comment?token=%s&lessonId=%s&role=%s";

    @Autowired
    private LessonCommentService lessonCommentService;
    @Autowired
    private TxSmsCountDao smsCountDao;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Returns a random long in [100,000,000, 2,000,000,000), since nextLong excludes the upper
     * bound. It serves as org, user and course id. Prefixed with "1", it also serves as a mobile
     * number of 10 or 11 digits.
     */
    private static long id() {
        return ThreadLocalRandom.current().nextLong(100_000_000L, 2_000_000_000L);
    }

    /** A lesson of the org with a teacher and a student (org student id, user id, mobile). */
    private long[] lesson(long orgId, long courseId, long teacherUserId, Date start, Date end) {
        // The returned array is {lessonId, org_students row id, student user id, mobile}. Requests
        // use index 1 as the student side of fromId/toId. Index 2 is the id the service reports
        // back, as the getToId check in the first test shows.
        long lessonId = Rows.insert(jdbc, "insert into tts.org_class_lesson (org_id, course_id, number, start_time, end_time, del_status)"
                + " values (?, ?, 3, ?, ?, 0)", orgId, courseId, new Timestamp(start.getTime()), new Timestamp(end.getTime()));
        // The teacher link stores the teacher's user id as teacher_id, so the same id works as a
        // comment's fromId or toId.
        jdbc.update("insert into tts.org_teacher_lesson (org_id, course_id, lesson_id, teacher_id) values (?, ?, ?, ?)",
                orgId, courseId, lessonId, teacherUserId);
        long userId = id();
        String mobile = "1" + id();
        long studentId = Rows.insert(jdbc, "insert into yunying.org_students (org_id, user_id, student_name, mobile) values (?, ?, '小红', ?)",
                orgId, userId, mobile);
        // The lesson link stores the student's user id, not the org_students row id. The fixture
        // therefore needs both ids.
        jdbc.update("insert into tts.org_student_lesson (org_id, course_id, lesson_id, student_id, del_status) values (?, ?, ?, ?, 0)",
                orgId, courseId, lessonId, userId);
        // The mobile fits in a long because it has at most 11 digits. Callers turn it back into
        // text with String.valueOf when looking up SentSms.
        return new long[] { lessonId, studentId, userId, Long.parseLong(mobile) };
    }

    /**
     * The role decides the direction of the comment. A teacher request goes from the teacher user
     * id to the org student row id. A student request goes the other way.
     */
    private static CommentAddRequestDto request(long lessonId, int role, long fromId, long toId, double score, String content) {
        CommentAddRequestDto dto = new CommentAddRequestDto();
        dto.setLessonId(lessonId);
        dto.setUserRole(role);
        dto.setFromId(fromId);
        dto.setToId(toId);
        dto.setScore(score);
        dto.setContent(content);
        return dto;
    }

    /**
     * Requires the call to throw BussinessException and returns that exception's subsystem code.
     * Because of the cast, an error code of another type fails the test with ClassCastException
     * rather than a value mismatch.
     */
    private static int code(Runnable call) {
        return ((CommentErrorCode) assertThrows(BussinessException.class, call::run).getErrorCode()).getSubsystemErrorCode();
    }

    /**
     * Seeds the org name, the teacher's real name and a quota of 5 SMS before adding the lesson.
     * The lesson started yesterday and ended 60 minutes later, so it passes the ended-lesson rule.
     */
    @Test
    void aTeachersCommentIsStoredAndTheStudentIsToldBySms() {
        long orgId = id();
        long teacherUserId = id();
        jdbc.update("insert into yunying.tx_sale_clue_rule (org_id, evaluate_msg) values (?, 0)", orgId);
        jdbc.update("insert into yunying.org_info (org_id, name, shortname) values (?, '天天学校', '天天')", orgId);
        jdbc.update("insert into cdb.teacher (user_id, org_id, real_name) values (?, ?, '王芳')", teacherUserId, orgId);
        long courseId = Rows.insert(jdbc, "insert into cdb.org_course (org_number, name) values (?, '数学')", orgId);
        smsCountDao.buySmsCount(orgId, 5);
        long[] l = lesson(orgId, courseId, teacherUserId, DateUtil.getDayDiff(-1), DateUtil.getDiffMinute(DateUtil.getDayDiff(-1), 60));

        long commentId = lessonCommentService.addComment(request(l[0], UserRole.TEACHER.getRole(), teacherUserId, l[1], 4.56, "认真"),
                orgId, DETAIL_URL).getCommentId();

        CommentInfoDto detail = lessonCommentService.getCommentDetail(commentId, orgId, UserRole.TEACHER.getRole());
        // The row keeps the score in hundredths, and the test expects 4.56 to be stored as 455,
        // not 456. The detail view gives it back at one decimal as 4.6.
        assertEquals(455, jdbc.queryForObject("select score from tts.org_lesson_comment where id = ?", Integer.class, commentId).intValue());
        assertEquals(4.6, detail.getScore());
        assertEquals("认真", detail.getContent());
        // The detail reports the student's user id (index 2), even though the request carried the
        // org student row id (index 1).
        assertEquals(l[2], detail.getToId().longValue());
        // SentSms.to returns the text sent to that mobile. The text is expected to contain the
        // teacher's real name from cdb.teacher, followed by the notice wording.
        String sent = SentSms.to(String.valueOf(l[3]));
        assertTrue(sent.contains("王芳老师点评了您"), sent);
        // A second teacher comment on the same lesson and student is refused with COMMENT_REPEAT,
        // even with a different score and empty content.
        assertEquals(CommentErrorCode.COMMENT_REPEAT.getSubsystemErrorCode(), code(() -> lessonCommentService.addComment(
                request(l[0], UserRole.TEACHER.getRole(), teacherUserId, l[1], 3, ""), orgId, DETAIL_URL)));
    }

    @Test
    void aCommentNeedsAnEndedLessonItsPeopleAndShortContent() {
        long orgId = id();
        long teacherUserId = id();
        // This lesson runs from 30 minutes ago to 30 minutes ahead, so it has not ended. Both
        // lessons share the teacher but have separate random course ids.
        long[] running = lesson(orgId, id(), teacherUserId, DateUtil.getDiffMinute(new Date(), -30), DateUtil.getDiffMinute(new Date(), 30));
        long[] ended = lesson(orgId, id(), teacherUserId, DateUtil.getDayDiff(-2), DateUtil.getDayDiff(-1));
        int student = UserRole.STUDENT.getRole();
        // A string of 2001 characters, which the test expects to be too long.
        char[] text = new char[2001];
        Arrays.fill(text, '好');

        assertEquals(CommentErrorCode.LESSON_NOT_END.getSubsystemErrorCode(), code(() -> lessonCommentService.addComment(
                request(running[0], student, running[1], teacherUserId, 5, ""), orgId, DETAIL_URL)));
        // The student of the running lesson comments on the ended lesson. That student is not
        // linked to it, so the call fails with NOT_IN_LESSON.
        assertEquals(CommentErrorCode.NOT_IN_LESSON.getSubsystemErrorCode(), code(() -> lessonCommentService.addComment(
                request(ended[0], student, running[1], teacherUserId, 5, ""), orgId, DETAIL_URL)));
        assertEquals(CommentErrorCode.CONTENT_TOO_LONG.getSubsystemErrorCode(), code(() -> lessonCommentService.addComment(
                request(ended[0], student, ended[1], teacherUserId, 5, new String(text)), orgId, DETAIL_URL)));
        // A wrong org id fails with IllegalArgumentException rather than a business error code.
        assertThrows(IllegalArgumentException.class, () -> lessonCommentService.addComment(
                request(ended[0], student, ended[1], teacherUserId, 5, ""), orgId + 1, DETAIL_URL));

        // This is the only valid comment in the test; every earlier call failed before storing
        // anything.
        lessonCommentService.addComment(request(ended[0], student, ended[1], teacherUserId, 2.5, "一般"), orgId, DETAIL_URL);
        List<CommentInfoDto> low = lessonCommentService.queryComments(orgId, null, null, CommentReqType.LOW_SCORE.getCode(),
                null, student, null);
        assertEquals(1, low.size());
        // The index comes back as 3, which matches the number column that lesson() writes for
        // every lesson.
        assertEquals(3, low.get(0).getIndex().intValue());
        // A 2.5 score is counted only in the low-score list, so the high-score query is empty.
        assertTrue(lessonCommentService.queryComments(orgId, null, null, CommentReqType.HIGN_SCORE.getCode(), null, student,
                null).isEmpty());
    }

    @Test
    void oldLessonsGetDefaultCommentsThatAStudentsCommentReplaces() {
        long orgId = id();
        long teacherUserId = id();
        // The lesson ended 7 days and one hour ago and began one hour before that.
        Date end = DateUtil.getDiffMinute(DateUtil.getDayDiff(-7), -60);
        long[] l = lesson(orgId, id(), teacherUserId, DateUtil.getDiffMinute(end, -60), end);
        int type = MsgSyncType.LESSON_STUDENT_DEFAULT_COMMENT.getSyncType();
        // Moves the default-comment sync mark to one minute before the lesson ended, so the next
        // job run covers this lesson.
        Timestamp from = new Timestamp(end.getTime() - 60_000);
        // Updates the row for this sync type, or inserts one when no row matched. This row is
        // shared by the whole database, not just this org.
        if (jdbc.update("update yunying.tx_msg_sync_timestamp set sync_time = ? where sync_type = ?", from, type) == 0) {
            jdbc.update("insert into yunying.tx_msg_sync_timestamp (sync_type, sync_time) values (?, ?)", type, from);
        }

        lessonCommentService.addLessonDefaultComment();

        // Counts system rows with score 500. In the hundredths form seen in the first test, 500 is
        // a score of 5.
        String defaults = "select count(1) from tts.org_lesson_comment where lesson_id = ? and user_role = ? and from_id = ?"
                + " and to_id = ? and is_system = 1 and score = 500";
        // The student's default comment runs from the student user id (index 2) to the teacher.
        // The teacher's default at the next line runs the opposite way.
        assertEquals(1, jdbc.queryForObject(defaults, Integer.class, l[0], UserRole.STUDENT.getRole(), l[2], teacherUserId).intValue());
        assertEquals(1, jdbc.queryForObject(defaults, Integer.class, l[0], UserRole.TEACHER.getRole(), teacherUserId, l[2]).intValue());

        // After the student's own comment, only one student-role row is left for the lesson, and
        // it holds the student's text. The comment replaced the default rather than adding a
        // second row.
        lessonCommentService.addComment(request(l[0], UserRole.STUDENT.getRole(), l[1], teacherUserId, 4, "不错"), orgId, DETAIL_URL);
        List<CommentInfoDto> byStudent = lessonCommentService.getLessonComments(l[0], orgId, UserRole.STUDENT.getRole());
        assertEquals(1, byStudent.size());
        assertEquals("不错", byStudent.get(0).getContent());
        assertEquals(1, jdbc.queryForObject("select count(1) from tts.org_lesson_comment where lesson_id = ? and user_role = ?",
                Integer.class, l[0], UserRole.STUDENT.getRole()).intValue());
        // The map is keyed by lesson id. It is false for an unrelated user and true for the
        // student user id, which has a comment on the lesson.
        assertFalse(lessonCommentService.getStudentLessonCommentMap(id(), Collections.singletonList(l[0])).get(l[0]));
        assertTrue(lessonCommentService.getStudentLessonCommentMap(l[2], Collections.singletonList(l[0])).get(l[0]));

        // so does the teacher's comment on the student
        lessonCommentService.addComment(request(l[0], UserRole.TEACHER.getRole(), teacherUserId, l[1], 4, "认真"), orgId, DETAIL_URL);
        // The count stays at one, so the teacher's default was replaced. The new comment does not
        // hit COMMENT_REPEAT as it did in the first test.
        assertEquals(1, jdbc.queryForObject("select count(1) from tts.org_lesson_comment where lesson_id = ? and user_role = ?",
                Integer.class, l[0], UserRole.TEACHER.getRole()).intValue());
    }
}
