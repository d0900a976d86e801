/*
 * Tests the lesson queries of OrgSignupCourseLessonDao against rows it saves under a random org
 * id. One test sums lessons per signup course and lists them with type and charge-status filters.
 * The other cancels lessons of one type and deletes a student's lesson, then reads them back
 * through a map keyed by user and lesson.
 */
package com.ixtavan.tianxiao.dal.signup.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ixtavan.tianxiao.constant.LessonType;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseLessonDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourseLesson;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OrgSignupCourseLessonDaoImplTest {

    @Autowired
    private OrgSignupCourseLessonDao lessonDao;

    @Test
    void chargedLessonsAreSummedPerSignupCourse() {
        long orgId = ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
        // The signup course id is derived from the random org id, so other runs' rows cannot add
        // to the sums.
        long signupCourseId = orgId + 7;
        // There are three lessons in class 10 (NORMAL, CANCEL and FREE) and a fourth NORMAL lesson
        // in class 99. Only the first one has kexiaoStatus 1.
        lesson(orgId, signupCourseId, 1L, 10L, 1L, LessonType.NORMAL.getCode(), 1, 100L, 60);
        lesson(orgId, signupCourseId, 1L, 10L, 2L, LessonType.CANCEL.getCode(), 0, 50L, 30);
        lesson(orgId, signupCourseId, 1L, 10L, 3L, LessonType.FREE.getCode(), 0, 0L, 45);
        lesson(orgId, signupCourseId, 1L, 99L, 4L, LessonType.NORMAL.getCode(), 0, 70L, 60);

        // The result map is keyed by signup course id. The query is limited to user 1 and class
        // 10, which rules out the class 99 row.
        OrgSignupCourseLesson stat = lessonDao.selectSignUpLessons(Collections.singleton(1L), 10L, orgId).get(signupCourseId);
        // The sum covers the NORMAL and CANCEL rows and leaves out the FREE one: 2 lessons, 100 +
        // 50 = 150 in amount and 60 + 30 = 90 minutes.
        assertEquals(2, stat.getLessonCount());
        assertEquals(Long.valueOf(150), stat.getAmount());
        assertEquals(Integer.valueOf(90), stat.getLessonDuration());

        // Type NORMAL with kexiaoStatus 1 matches only the first lesson. The class 99 lesson is
        // NORMAL too, but its kexiaoStatus is 0.
        List<OrgSignupCourseLesson> normalFinished = lessonDao.listBySignupCourseIds(
                Collections.singleton(signupCourseId), LessonType.NORMAL.getCode(), 1);
        assertEquals(1, normalFinished.size());
        assertEquals(1, normalFinished.get(0).getLessonCount());
        assertEquals(Long.valueOf(100), normalFinished.get(0).getAmount());
        // With null type and status there is no filter, so the single aggregated row counts all 4
        // lessons.
        assertEquals(4, lessonDao.listBySignupCourseIds(Collections.singleton(signupCourseId), null, null).get(0)
                .getLessonCount());
    }

    @Test
    void cancelChangesOnlyTheGivenTypeAndRowsAreKeyedByUserAndLesson() {
        long orgId = ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
        // Users 1 and 2 share lesson 5. One row is NORMAL and the other is FREE.
        lesson(orgId, 1L, 1L, 10L, 5L, LessonType.NORMAL.getCode(), 0, 10L, 60);
        lesson(orgId, 2L, 2L, 10L, 5L, LessonType.FREE.getCode(), 0, 0L, 60);

        // The cancel is given both users but only the NORMAL type, so only user 1's row should
        // become CANCEL.
        lessonDao.batchCancelLesson(orgId, 5L, Arrays.asList(1L, 2L), LessonType.CANCEL.getCode(),
                LessonType.NORMAL.getCode());

        // Keys are "userId_lessonId", for example "1_5" for user 1 on lesson 5.
        Map<String, OrgSignupCourseLesson> byUserLesson = lessonDao.selectLessonInfoMap(orgId,
                Collections.singleton(5L), Arrays.asList(1L, 2L));
        assertEquals(Integer.valueOf(LessonType.CANCEL.getCode()), byUserLesson.get("1_5").getLessonType());
        // User 2's FREE row keeps its type, which shows the cancel touched only rows of the given
        // type.
        assertEquals(Integer.valueOf(LessonType.FREE.getCode()), byUserLesson.get("2_5").getLessonType());

        lessonDao.batchDelStuLesson(orgId, Collections.singleton(1L), Collections.singleton(5L));
        // After the delete, user 1's row for lesson 5 has no entry in the map.
        assertNull(lessonDao.selectLessonInfoMap(orgId, Collections.singleton(5L), Arrays.asList(1L, 2L)).get("1_5"));
    }

    /**
     * Saves one lesson row with every field the queries above filter or sum on.
     */
    private void lesson(long orgId, long signupCourseId, long userId, long classId, long lessonId, int type,
            int kexiaoStatus, long amount, int duration) {
        OrgSignupCourseLesson lesson = new OrgSignupCourseLesson();
        lesson.setOrgId(orgId);
        lesson.setSignupCourseId(signupCourseId);
        lesson.setUserId(userId);
        lesson.setClassId(classId);
        lesson.setLessonId(lessonId);
        lesson.setLessonType(type);
        lesson.setKexiaoStatus(kexiaoStatus);
        lesson.setAmount(amount);
        lesson.setLessonDuration(duration);
        lessonDao.save(lesson);
    }
}
