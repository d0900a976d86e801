/*
 * Checks the weekly course ranking built from lesson comment statistics. Lessons and student
 * comments are saved, and lesson statistics are synced to Elasticsearch. Course statistics for the
 * week are then built from them and queried by week end in both orders. The course sync reads the
 * indexed lesson statistics, so the test waits for the lesson comment count before calling
 * syncCourseStatistic. It borrows await from LessonCommentStatisticEsTest.
 */
package com.ixtavan.tianxiao.sal.elastic.service.impl;

import static com.ixtavan.tianxiao.sal.elastic.service.impl.LessonCommentStatisticEsTest.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.dal.comment.dao.OrgLessonCommentDao;
import com.ixtavan.tianxiao.dal.comment.po.OrgLessonComment;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.solr.dto.TimeRange;
import com.ixtavan.tianxiao.sal.elastic.dto.CourseCommentStatistic;
import com.ixtavan.tianxiao.sal.elastic.service.CourseCommentStatisticEsImporter;
import com.ixtavan.tianxiao.sal.elastic.service.CourseCommentStatisticEsQueryer;
import com.ixtavan.tianxiao.sal.elastic.service.LessonCommentStatisticEsImporter;
import com.ixtavan.tianxiao.sal.elastic.service.LessonCommentStatisticEsQueryer;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CourseCommentStatisticEsTest {

    @Autowired
    private CourseCommentStatisticEsImporter importer;
    @Autowired
    private CourseCommentStatisticEsQueryer queryer;
    @Autowired
    private LessonCommentStatisticEsImporter lessonImporter;
    @Autowired
    private LessonCommentStatisticEsQueryer lessonQueryer;
    @Autowired
    private OrgCourseDao courseDao;
    @Autowired
    private OrgClassLessonDao lessonDao;
    @Autowired
    private OrgLessonCommentDao commentDao;

    /** A course with one lesson in the week and student comments of the given scores; the lesson's id. */
    private Long course(long orgId, Date start, List<Long> courseIds, int... scores) {
        OrgCourse course = new OrgCourse();
        course.setName("course " + orgId);
        course.setIsDel(0);
        courseDao.save(course);
        courseIds.add(course.getId());
        OrgClassLesson lesson = new OrgClassLesson();
        lesson.setOrgId(orgId);
        lesson.setCourseId(course.getId());
        lesson.setStartTime(start);
        lesson.setEndTime(new Date(start.getTime() + 3_600_000L));
        lesson.setDelStatus(0);
        lessonDao.save(lesson);
        for (int score : scores) {
            OrgLessonComment comment = new OrgLessonComment();
            comment.setOrgId(orgId);
            comment.setLessonId(lesson.getId());
            comment.setUserRole(UserRole.STUDENT.getRole());
            comment.setScore(score);
            commentDao.save(comment);
        }
        return lesson.getId();
    }

    /**
     * Returns course ids as ranked for the week ending weekEndStr. Order 0 lists the best average
     * first and order 1 the worst first.
     */
    private List<Long> ranking(long orgId, String weekEndStr, int order) {
        return queryer.getCourseCommentStatistic(orgId, null, null, weekEndStr, order, new PageDto()).stream()
                .map(CourseCommentStatistic::getCourseId).collect(Collectors.toList());
    }

    @Test
    void weeklyCourseRankingFromLessonStatistics() throws Exception {
        long orgId = ThreadLocalRandom.current().nextLong(1_000_000, 9_000_000);
        // The week runs from seven days before today's start up to it. Lessons 3 and 2 days back
        // fall inside it.
        Date weekEnd = DateUtil.getStartOfDay(new Date());
        Date weekStart = DateUtil.getOffSetDate(weekEnd, -7);
        List<Long> courseIds = new ArrayList<>();
        Long low = course(orgId, DateUtil.getOffSetDate(weekEnd, -3), courseIds, 2, 3);
        Long high = course(orgId, DateUtil.getOffSetDate(weekEnd, -2), courseIds, 5, 4);
        lessonImporter.syncLessonCommentStatistic(orgId, List.of(low, high), true);
        // Four student comments in all, two per lesson, must be indexed before the course
        // statistics are built.
        assertEquals(4L, await(() -> lessonQueryer.commentCountTimeRange(orgId, null, new TimeRange(weekStart, weekEnd)), 4L));

        importer.syncCourseStatistic(orgId, weekStart, weekEnd, new Date());
        String weekEndStr = DateUtil.getStrByDate(weekEnd);
        // best average first (5 and 4 give 5 rounded, 2 and 3 give 3), or worst first
        List<Long> best = List.of(courseIds.get(1), courseIds.get(0));
        assertEquals(best, await(() -> ranking(orgId, weekEndStr, 0), best));
        assertEquals(List.of(courseIds.get(0), courseIds.get(1)), ranking(orgId, weekEndStr, 1));
        PageDto page = new PageDto();
        // A fresh PageDto is used for the top course, whose two comments give a student comment
        // sum of 2.
        CourseCommentStatistic top = queryer.getCourseCommentStatistic(orgId, null, null, weekEndStr, 0, page).get(0);
        assertEquals(5L, top.getAvgScore());
        assertEquals(2L, top.getStudentCommentCountSum());

        // a deleted course leaves the ranking
        importer.delDocByOrgIdCourseIds(orgId, List.of(courseIds.get(1)));
        List<Long> rest = List.of(courseIds.get(0));
        assertEquals(rest, await(() -> ranking(orgId, weekEndStr, 0), rest));
    }
}
