/*
 * Integration tests for the lesson-comment DAO, covering lookups by student or teacher side, score
 * filters, counts and per-lesson statistics. Each test object gets a random organisation id with
 * the lesson and teacher ids derived from it, so the queries, which filter by these ids, see only
 * the comments that test saved. Comments carry a from id, a to id and the role of the writer: a
 * STUDENT comment goes from a student to the teacher and a TEACHER comment goes the other way.
 * Scores are stored as whole numbers such as 500.
 */
package com.ixtavan.tianxiao.dal.comment.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.dal.comment.dao.OrgLessonCommentDao;
import com.ixtavan.tianxiao.dal.comment.po.OrgLessonComment;
import com.ixtavan.tianxiao.util.TwoTuple;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OrgLessonCommentDaoImplTest {

    private static final int STUDENT = UserRole.STUDENT.getRole();
    private static final int TEACHER = UserRole.TEACHER.getRole();

    @Autowired
    private OrgLessonCommentDao dao;

    /**
     * JUnit makes a new instance per test method, so each test draws its own organisation id;
     * lesson and teacher ids are the next two numbers after it.
     */
    private final long orgId = ThreadLocalRandom.current().nextLong(1_000_000_000L, 2_000_000_000L);
    private final long lessonId = orgId + 1;
    private final long teacherId = orgId + 2;

    /**
     * Saves one comment on this instance's lesson and returns it with its generated id.
     */
    private OrgLessonComment comment(long from, long to, int role, int score, String pics, boolean system) {
        OrgLessonComment comment = new OrgLessonComment();
        comment.setOrgId(orgId);
        comment.setLessonId(lessonId);
        comment.setFromId(from);
        comment.setToId(to);
        comment.setUserRole(role);
        comment.setScore(score);
        comment.setStorageIds(pics);
        comment.setIsSystem(system);
        dao.save(comment);
        return comment;
    }

    @Test
    void studentAndTeacherSidesOfAComment() {
        OrgLessonComment byStudent = comment(11, teacherId, STUDENT, 500, null, false);
        OrgLessonComment onStudent = comment(teacherId, 11, TEACHER, 400, null, false);
        // Student 12's only comment is a system one, which the false system filters below must
        // drop.
        comment(12, teacherId, STUDENT, 300, null, true);

        // With STUDENT the user id is matched as the writer and a null system flag applies no
        // filter; with TEACHER the same id 11 finds the teacher's comment written on that student.
        assertEquals(byStudent.getId(), dao.getLessonCommentDetail(lessonId, 11L, STUDENT, null).getId());
        assertEquals(onStudent.getId(), dao.getLessonCommentDetail(lessonId, 11L, TEACHER, false).getId());
        assertNull(dao.getLessonCommentDetail(lessonId, 12L, STUDENT, false));
        // Both student comments are returned because the system flag is null.
        assertEquals(2, dao.getLessonStudentComments(lessonId, null).size());

        // Maps each lesson to the students the teachers commented on; only student 11 received a
        // teacher comment.
        Map<Long, List<Long>> commented = dao.getLessonCommentStudentMap(Arrays.asList(lessonId), null, TEACHER);
        assertEquals(Collections.singletonList(11L), commented.get(lessonId));
        assertEquals(1, dao.getLessonCommentCountMap(Arrays.asList(lessonId), orgId, 11L, null, STUDENT, false)
                .get(lessonId).intValue());
        assertEquals(1, dao.getStudentComments(orgId, 11L, null, null).size());
        assertEquals(onStudent.getId(), dao.getTeacherCommentsOfStudent(orgId, 11L, null, null).get(0).getId());
    }

    @Test
    void scoreFiltersAndStatistics() {
        comment(11, teacherId, STUDENT, 500, "1,2", false);
        comment(12, teacherId, STUDENT, 200, "", false);
        comment(13, teacherId, STUDENT, 300, null, true);

        // The score argument 300 keeps two of the three rows; adding a false system flag drops the
        // system row, leaving one.
        assertEquals(2, dao.getComments(orgId, null, STUDENT, 300, null, null, null, null).size());
        assertEquals(1, dao.getComments(orgId, null, STUDENT, 300, null, null, null, false).size());
        assertEquals(1, dao.getComments(orgId, null, STUDENT, null, true, null, null, null).size());
        assertEquals(1, dao.getCommentCount(orgId, null, STUDENT, null, null, 500, null).intValue());
        // An empty lesson id list yields no comments rather than lifting the lesson filter.
        assertEquals(0, dao.getComments(orgId, Collections.<Long>emptyList(), null, null, null, null, null, null).size());

        TwoTuple<Long, Long> stat = dao.getCommentStatisticGroupByLessonId(orgId, Arrays.asList(lessonId), STUDENT)
                .get(lessonId);
        // The statistic pairs the comment count with the score sum: three comments, 500 + 200 +
        // 300 = 1000, the system comment included.
        assertEquals(3L, stat.first.longValue());
        assertEquals(1000L, stat.second.longValue());
        // The teacher average is 1000 / 3, truncated to 333.
        assertEquals(333L, dao.getAveCommentByTeacherIds(Arrays.asList(teacherId)).get(teacherId).longValue());
    }
}
