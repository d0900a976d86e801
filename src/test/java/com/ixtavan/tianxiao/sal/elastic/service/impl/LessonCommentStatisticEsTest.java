/*
 * Checks lesson comment statistics. Each lesson is saved with three students, one teacher and some
 * comments, then synced to Elasticsearch. The statistics are counted and averaged over time ranges
 * and pruned by lesson start time. The static await is also used by the other Elasticsearch tests
 * in this package to wait out asynchronous writes and refreshes.
 */
package com.ixtavan.tianxiao.sal.elastic.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.dal.comment.dao.OrgLessonCommentDao;
import com.ixtavan.tianxiao.dal.comment.po.OrgLessonComment;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacherLesson;
import com.ixtavan.tianxiao.dal.solr.dto.TimeRange;
import com.ixtavan.tianxiao.sal.elastic.dto.LessonCommentStatistic;
import com.ixtavan.tianxiao.sal.elastic.service.LessonCommentStatisticEsImporter;
import com.ixtavan.tianxiao.sal.elastic.service.LessonCommentStatisticEsQueryer;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Supplier;

import org.elasticsearch.ElasticsearchException;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class LessonCommentStatisticEsTest {

    @Autowired
    private LessonCommentStatisticEsImporter importer;
    @Autowired
    private LessonCommentStatisticEsQueryer queryer;
    @Autowired
    private OrgClassLessonDao lessonDao;
    @Autowired
    private OrgStudentLessonDao studentLessonDao;
    @Autowired
    private OrgTeacherLessonDao teacherLessonDao;
    @Autowired
    private OrgLessonCommentDao commentDao;

    /**
     * Waits up to 15 s for the bulk processor and the index refresh to show the expected answer (an index or a
     * field mapping not yet made counts as not yet).
     */
    static <T> T await(Supplier<T> query, T expected) throws InterruptedException {
        for (int i = 0; i < 75; i++) {
            try {
                T answer = query.get();
                if (expected.equals(answer)) {
                    return answer;
                }
            } catch (ElasticsearchException e) {
                // not yet written
            }
            Thread.sleep(200);
        }
        return query.get();
    }

    /**
     * Student user ids are orgId * 10 + 1 to 3 and the teacher is orgId + 7. For example, org
     * 1,000,000 gives students 10,000,001 to 10,000,003 and teacher 1,000,007.
     */
    private Long lesson(long orgId, Date start) {
        OrgClassLesson lesson = new OrgClassLesson();
        lesson.setOrgId(orgId);
        lesson.setCourseId(orgId + 1);
        lesson.setStartTime(start);
        lesson.setEndTime(new Date(start.getTime() + 3_600_000L));
        lesson.setDelStatus(0);
        lessonDao.save(lesson);
        for (long user = 1; user <= 3; user++) {
            OrgStudentLesson studentLesson = new OrgStudentLesson();
            studentLesson.setOrgId(orgId);
            studentLesson.setLessonId(lesson.getId());
            studentLesson.setUserId(orgId * 10 + user);
            studentLesson.setDelStatus(0);
            studentLessonDao.save(studentLesson);
        }
        OrgTeacherLesson teacherLesson = new OrgTeacherLesson();
        teacherLesson.setOrgId(orgId);
        teacherLesson.setLessonId(lesson.getId());
        teacherLesson.setTeacherId(orgId + 7);
        teacherLesson.setDelStatus(0);
        teacherLessonDao.save(teacherLesson);
        return lesson.getId();
    }

    private void comment(long orgId, Long lessonId, UserRole role, int score) {
        OrgLessonComment comment = new OrgLessonComment();
        comment.setOrgId(orgId);
        comment.setLessonId(lessonId);
        comment.setUserRole(role.getRole());
        comment.setScore(score);
        comment.setCreateTime(new Date());
        commentDao.save(comment);
    }

    @Test
    void lessonStatisticsImportedAndSummed() throws Exception {
        long orgId = ThreadLocalRandom.current().nextLong(1_000_000, 9_000_000);
        Date now = new Date();
        // The lessons start 1 day, 1 hour and 30 days ago, so only the first two fall in the last
        // week.
        Long first = lesson(orgId, new Date(now.getTime() - 86_400_000L));
        Long second = lesson(orgId, new Date(now.getTime() - 3_600_000L));
        Long old = lesson(orgId, new Date(now.getTime() - 30 * 86_400_000L));
        comment(orgId, first, UserRole.STUDENT, 4);
        comment(orgId, first, UserRole.STUDENT, 5);
        comment(orgId, second, UserRole.STUDENT, 2);
        comment(orgId, old, UserRole.STUDENT, 1);
        // A teacher comment on the first lesson is counted apart from the student figures.
        comment(orgId, first, UserRole.TEACHER, 5);

        // The list form returns one statistic per lesson given, here two.
        List<LessonCommentStatistic> statistics = importer.syncLessonCommentStatistic(orgId, Arrays.asList(first, second), true);
        assertEquals(2, statistics.size());
        // The single-lesson form returns the first lesson's statistic: 3 students, 2 student
        // comments totalling 9 (4 + 5), and 1 teacher comment.
        LessonCommentStatistic firstStatistic = importer.syncLessonCommentStatistic(orgId, first, false);
        assertEquals(3L, firstStatistic.getStudentCount());
        assertEquals(2L, firstStatistic.getStudentCommentCount());
        assertEquals(9L, firstStatistic.getStudentTotalScore());
        assertEquals(1L, firstStatistic.getTeacherCommentCount());
        assertEquals(orgId + 7, firstStatistic.getTeacherId());
        // The 30-day-old lesson is synced too, so the month range can see it before pruning.
        importer.syncLessonCommentStatistic(orgId, old, true);

        // the last week: the two recent lessons, 3 student comments scoring 11 (average 4)
        TimeRange lastWeek = new TimeRange(new Date(now.getTime() - 7 * 86_400_000L), now);
        assertEquals(3L, await(() -> queryer.commentCountTimeRange(orgId, null, lastWeek), 3L));
        // The average comes back as a long, so 11 / 3 ≈ 3.67 is returned as 4, rounded rather than
        // truncated.
        assertEquals(4L, queryer.avgScoreTimeRange(orgId, null, lastWeek));
        // Restricting the lesson ids to the second lesson leaves its single student comment.
        assertEquals(1L, queryer.commentCountTimeRange(orgId, Arrays.asList(second), lastWeek));

        // lessons that started over two weeks ago are deleted
        TimeRange lastMonth = new TimeRange(new Date(now.getTime() - 40 * 86_400_000L), now);
        // The 40-day range takes in the old lesson's comment as well: 3 + 1 = 4.
        assertEquals(4L, await(() -> queryer.commentCountTimeRange(orgId, null, lastMonth), 4L));
        // Cutting off at 14 days ago removes only the 30-day-old lesson, so the month count falls
        // back to 3.
        importer.deleteExpiredStatisticByLessonStartTime(new Date(now.getTime() - 14 * 86_400_000L));
        assertEquals(3L, await(() -> queryer.commentCountTimeRange(orgId, null, lastMonth), 3L));
    }
}
