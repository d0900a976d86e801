/*
 * Builds lessons, student enrolments and teacher comments for one random org, placing the lessons
 * at offsets from now. It then checks four reads: which ended lessons still lack teacher comments,
 * how class ids are grouped by their latest lesson, which lesson ended last, and how the sign-in
 * queries filter. The helpers must run in order: lesson() saves first so that its id exists before
 * students() and teacherComment() link to it. Class and room ids are derived from orgId, so each
 * run's rows stay apart.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.dal.comment.dao.OrgLessonCommentDao;
import com.ixtavan.tianxiao.dal.comment.po.OrgLessonComment;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentLesson;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OrgClassLessonDaoImplTest {

    private static final long HOUR = 3600_000L;

    @Autowired
    private OrgClassLessonDao lessonDao;
    @Autowired
    private OrgStudentLessonDao studentLessonDao;
    @Autowired
    private OrgLessonCommentDao commentDao;

    /**
     * JUnit 5 creates a new test instance per method by default, so each test gets its own org id.
     */
    private final long orgId = ThreadLocalRandom.current().nextLong(1_000_000_000L, 2_000_000_000L);

    /**
     * A lesson starts at now + startOffset and ends one hour later. For example, an offset of -5 h
     * means the lesson ended 4 h ago.
     */
    private OrgClassLesson lesson(long courseId, long startOffset) {
        OrgClassLesson lesson = new OrgClassLesson();
        lesson.setOrgId(orgId);
        lesson.setCourseId(courseId);
        lesson.setNumber(1);
        lesson.setDelStatus(0);
        lesson.setStartTime(new Date(System.currentTimeMillis() + startOffset));
        lesson.setEndTime(new Date(System.currentTimeMillis() + startOffset + HOUR));
        lessonDao.save(lesson);
        return lesson;
    }

    private void students(OrgClassLesson lesson, long... userIds) {
        for (long userId : userIds) {
            OrgStudentLesson sl = new OrgStudentLesson();
            sl.setOrgId(orgId);
            sl.setCourseId(lesson.getCourseId());
            sl.setLessonId(lesson.getId());
            sl.setUserId(userId);
            sl.setDelStatus(0);
            studentLessonDao.save(sl);
        }
    }

    private void teacherComment(OrgClassLesson lesson, long studentId) {
        OrgLessonComment comment = new OrgLessonComment();
        comment.setOrgId(orgId);
        comment.setLessonId(lesson.getId());
        comment.setFromId(1L);
        comment.setToId(studentId);
        comment.setUserRole(UserRole.TEACHER.getRole());
        comment.setScore(500);
        commentDao.save(comment);
    }

    @Test
    void uncommentedLessonsAreEndedLessonsWithFewerTeacherCommentsThanStudents() {
        long classA = orgId + 1;
        long classB = orgId + 2;
        // open has 2 students and 1 teacher comment, so it still needs comments. done has 1
        // student and 1 comment, so it is complete. future has not ended, and other belongs to
        // classB.
        OrgClassLesson open = lesson(classA, -5 * HOUR);
        students(open, 11, 12);
        teacherComment(open, 11);
        OrgClassLesson done = lesson(classA, -3 * HOUR);
        students(done, 11);
        teacherComment(done, 11);
        OrgClassLesson future = lesson(classA, 5 * HOUR);
        students(future, 11);
        OrgClassLesson other = lesson(classB, -2 * HOUR);
        students(other, 13);

        // Only classA is asked for, and the empty set places no limit on lessons, so open is the
        // single result.
        List<OrgClassLesson> lessons = lessonDao.getUncommentedLessons(orgId, Collections.<Long>emptySet(),
                Arrays.asList(classA));
        assertEquals(1, lessons.size());
        assertEquals(open.getId(), lessons.get(0).getId());
        assertEquals(2, lessons.get(0).getStudentCount().intValue());
        assertEquals(1, lessons.get(0).getTeacherCommentCount().intValue());
        // Passing only done's id returns nothing even though open still qualifies. A non-empty
        // second argument therefore narrows the lessons that are checked.
        assertEquals(0, lessonDao.getUncommentedLessons(orgId, Arrays.asList(done.getId()), Arrays.asList(classA)).size());

        // classB's lesson ended latest, so it comes first; notIn and paging apply.
        assertEquals(Arrays.asList(classB, classA), lessonDao.groupCourseIdByParams(orgId, null, null, null, null,
                new Date(), null));
        // Listing classB in the not-in argument leaves only classA.
        assertEquals(Arrays.asList(classA), lessonDao.groupCourseIdByParams(orgId, null, Arrays.asList(classB), null,
                null, new Date(), null));
        // Page numbers start at 1 here: page 2 with size 1 yields the second course, classA.
        PageDto page = new PageDto();
        page.setPageNum(2);
        page.setPageSize(1);
        assertEquals(Arrays.asList(classA), lessonDao.groupCourseIdByParams(orgId, null, null, null, null,
                new Date(), page));
    }

    @Test
    void latestEndedLessonAndLessonIdsByTime() {
        long classId = orgId + 3;
        // A class with no lessons yet gives null, not an exception.
        assertNull(lessonDao.getLatestEndLessonId(orgId, classId));
        OrgClassLesson early = lesson(classId, -10 * HOUR);
        OrgClassLesson late = lesson(classId, -4 * HOUR);
        OrgClassLesson future = lesson(classId, 4 * HOUR);
        // late ended 3 h ago and early ended 9 h ago, while future has not ended, so late is the
        // latest.
        assertEquals(late.getId(), lessonDao.getLatestEndLessonId(orgId, classId));

        // With no time bounds, all 3 lessons of the class are returned.
        assertEquals(3, lessonDao.getLessonIdsByClassIdsAndTime(orgId, Arrays.asList(classId), null, null).size());
        // An upper bound of now keeps the two past lessons, in start order.
        assertEquals(Arrays.asList(early.getId(), late.getId()), lessonDao.getLessonIdsByClassIdsAndTime(orgId,
                Arrays.asList(classId), null, new Date()));
        // A lower bound of now keeps only the lesson that starts in 4 h.
        assertEquals(Arrays.asList(future.getId()), lessonDao.getLessonIdsByClassIdsAndTime(orgId,
                Arrays.asList(classId), new Date(), null));
    }

    @Test
    void signInLessonsKeepToTheGivenRoomsAndLessons() {
        long classId = orgId + 4;
        long roomId = orgId + 5;
        OrgClassLesson inRoom = lesson(classId, -2 * HOUR);
        inRoom.setRoomId(roomId);
        // The room id is set after save and written back with a one-field update.
        lessonDao.update(inRoom, "roomId");
        OrgClassLesson elsewhere = lesson(classId, -HOUR);
        // Starting the range 3 h ago covers both lessons, which start 2 h and 1 h ago.
        Date from = new Date(System.currentTimeMillis() - 3 * HOUR);

        assertEquals(Arrays.asList(inRoom.getId(), elsewhere.getId()), ids(lessonDao.querySignInLessons(orgId,
                Arrays.asList(classId), null, null, null, from, null, null, null)));
        // The room filter keeps only the lesson that was moved into roomId.
        assertEquals(Arrays.asList(inRoom.getId()), ids(lessonDao.querySignInLessons(orgId, Arrays.asList(classId),
                null, Arrays.asList(roomId), null, from, null, null, null)));
        // The lesson-id filter keeps only the listed lesson.
        assertEquals(Arrays.asList(elsewhere.getId()), ids(lessonDao.querySignInLessons(orgId,
                Arrays.asList(classId), null, null, Arrays.asList(elsewhere.getId()), from, null, null, null)));
    }

    private static List<Long> ids(List<OrgClassLesson> lessons) {
        return lessons.stream().map(OrgClassLesson::getId).collect(Collectors.toList());
    }
}
