/*
 * Each test first calls classWithCommentedLesson, which inserts a class, its teacher, one lesson,
 * two students and their comments across several schemas and stores the new ids in the instance
 * fields. The first test reads the lessons and classes still awaiting teacher comments, including
 * keyword search by class name and by a teacher document indexed into Elasticsearch. The second
 * runs the lesson importer, refreshes the index, runs the course importer and polls until the
 * course document is searchable, then reads the ranking. The assertions depend on that order.
 */
package com.ixtavan.tianxiao.sal.comment.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.Rows;
import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.dal.solr.dto.TimeRange;
import com.ixtavan.tianxiao.sal.comment.dto.ClassBasicDto;
import com.ixtavan.tianxiao.sal.comment.dto.LessonBasicDto;
import com.ixtavan.tianxiao.sal.comment.dto.response.CommentCourseStatisticData;
import com.ixtavan.tianxiao.sal.comment.service.CourseCommentStatisticService;
import com.ixtavan.tianxiao.sal.elastic.service.CourseCommentStatisticEsImporter;
import com.ixtavan.tianxiao.sal.elastic.service.LessonCommentStatisticEsImporter;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.elasticsearch.action.support.WriteRequest;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.index.query.QueryBuilders;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Comment statistics of classes: the lessons still waiting for teacher comments, and the weekly
 * course ranking read from the Elasticsearch comments index.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CourseCommentStatisticServiceImplTest {

    @Autowired
    private CourseCommentStatisticService statisticService;
    @Autowired
    private LessonCommentStatisticEsImporter lessonImporter;
    @Autowired
    private CourseCommentStatisticEsImporter courseImporter;
    @Autowired
    private TransportClient client;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Set by classWithCommentedLesson and read by comment and by the assertions, so they are
     * meaningful only after that setup has run.
     */
    private long orgId;
    private long classId;
    private long lessonId;
    private long teacherUserId;
    private Date lessonStart;

    /**
     * Random ids keep each run's rows apart from earlier data.
     */
    private static long id() {
        return ThreadLocalRandom.current().nextLong(100_000_000L, 2_000_000_000L);
    }

    /**
     * A class "钢琴班" taught by 李雷 with an ended lesson of two students; both students rated it
     * (4 and 5), the teacher commented on one of them.
     */
    private void classWithCommentedLesson() {
        orgId = id();
        teacherUserId = id();
        // The org's id and number are the same value. The mobile is "1" followed by a random id.
        jdbc.update("insert into yunying.org_account (id, number, mobile) values (?, ?, ?)", orgId, orgId, "1" + id());
        classId = Rows.insert(jdbc, "insert into cdb.org_course (org_number, name, is_class, isdel, is_finish) values (?, '钢琴班', 1, 0, 0)", orgId);
        jdbc.update("insert into cdb.teacher (user_id, org_id, real_name) values (?, ?, '李雷')", teacherUserId, orgId);
        jdbc.update("insert into cdb.org_course_teacher (org_id, org_course_id, user_id, status) values (?, ?, ?, 0)",
                orgId, classId, teacherUserId);
        // One day back shifted by 600 minutes. The end time is 3,600,000 ms, one hour, after the
        // start.
        lessonStart = DateUtil.getDiffMinute(DateUtil.getDayDiff(-1), 600);
        lessonId = Rows.insert(jdbc, "insert into tts.org_class_lesson (org_id, course_id, number, start_time, end_time, del_status)"
                + " values (?, ?, 1, ?, ?, 0)", orgId, classId, new Timestamp(lessonStart.getTime()),
                new Timestamp(lessonStart.getTime() + 3_600_000));
        jdbc.update("insert into tts.org_teacher_lesson (org_id, course_id, lesson_id, teacher_id) values (?, ?, ?, ?)",
                orgId, classId, lessonId, teacherUserId);
        // Scores are stored in hundredths: the students give 400 and then 500, which averages to
        // 450 in the ranking.
        int score = 400;
        for (int i = 0; i < 2; i++) {
            long userId = id();
            jdbc.update("insert into tts.org_student_lesson (org_id, course_id, lesson_id, student_id, del_status) values (?, ?, ?, ?, 0)",
                    orgId, classId, lessonId, userId);
            jdbc.update("insert into tts.org_student_course (org_id, course_id, student_id, status, del_status) values (?, ?, ?, 0, 0)",
                    orgId, classId, userId);
            comment(UserRole.STUDENT.getRole(), userId, teacherUserId, score);
            // The teacher comments on the first student only. This leaves one of two students
            // uncommented (leftCount 1) and gives a teacher comment ratio of 50.
            if (i == 0) {
                comment(UserRole.TEACHER.getRole(), teacherUserId, userId, 500);
            }
            score += 100;
        }
    }

    /**
     * Inserts a non-system comment on the current lesson of the current class.
     */
    private void comment(int role, long fromId, long toId, int score) {
        jdbc.update("insert into tts.org_lesson_comment (org_id, course_id, lesson_id, from_id, to_id, user_role, score, is_system)"
                + " values (?, ?, ?, ?, ?, ?, ?, 0)", orgId, classId, lessonId, fromId, toId, role, score);
    }

    @Test
    void classesAndLessonsWaitingForTeacherComments() {
        classWithCommentedLesson();

        List<LessonBasicDto> lessons = statisticService.listUncommentedLessonsByClass(orgId, 0L, classId);
        assertEquals(1, lessons.size());
        assertEquals(lessonId, lessons.get(0).getLessonId().longValue());
        assertEquals(1, lessons.get(0).getLeftCount().intValue());

        List<ClassBasicDto> classes = statisticService.listUncommentedClasses(orgId, 0L, null, new PageDto());
        assertEquals(1, classes.size());
        assertEquals("钢琴班", classes.get(0).getClassName());
        assertEquals("李雷", classes.get(0).getTeachers().get(0).getName());
        assertEquals(2, classes.get(0).getStudentCount().intValue());
        assertEquals(1, classes.get(0).getLessonCount().intValue());

        // The teacher document goes into the "teachers" index with an IMMEDIATE refresh, so the
        // search for "李" can match it straight away.
        Map<String, Object> teacherDoc = new HashMap<>();
        teacherDoc.put("orgId", orgId);
        teacherDoc.put("teacherUserId", teacherUserId);
        teacherDoc.put("name", "李雷");
        client.prepareIndex("teachers", "teacher", String.valueOf(id())).setSource(teacherDoc)
                .setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE).get();
        assertEquals(classId, statisticService.listUncommentedClasses(orgId, 0L, "李", new PageDto()).get(0).getClassId().longValue());
        // A keyword that matches the class name finds the class, and a keyword that matches
        // neither name finds nothing.
        assertEquals(1, statisticService.listUncommentedClasses(orgId, 0L, "钢琴", new PageDto()).size());
        assertTrue(statisticService.listUncommentedClasses(orgId, 0L, "小提琴", new PageDto()).isEmpty());

        // After this second teacher comment the lesson drops out, even though it names a random id
        // rather than the second student.
        comment(UserRole.TEACHER.getRole(), teacherUserId, id(), 500);
        assertTrue(statisticService.listUncommentedLessonsByClass(orgId, 0L, classId).isEmpty());
    }

    @Test
    void weeklyCourseRankingFromTheCommentsIndex() throws InterruptedException {
        classWithCommentedLesson();
        Date weekEnd = DateUtil.getEndOfWeek(lessonStart);

        // Lesson statistics must be written and the index refreshed before the course importer
        // runs, because the course statistics are built from the comments index.
        lessonImporter.syncLessonCommentStatistic(orgId, Collections.singletonList(lessonId), true);
        client.admin().indices().prepareRefresh("comments").get();
        courseImporter.syncCourseStatistic(orgId, DateUtil.getDiffDateTime(weekEnd, -7), weekEnd, new Date());

        // the bulk processor writes the course documents within a second
        for (int i = 0; i < 50 && client.prepareSearch("comments").setTypes("coursecomment")
                .setQuery(QueryBuilders.termQuery("orgId", orgId)).get().getHits().getTotalHits() == 0; i++) {
            // At most 50 rounds of 200 ms, about ten seconds. Each round refreshes so newly
            // written documents become searchable.
            Thread.sleep(200);
            client.admin().indices().prepareRefresh("comments").get();
        }
        List<CommentCourseStatisticData> ranking = statisticService.getByParams(orgId, 0L, new TimeRange(null, lessonStart), 0,
                null, new PageDto());
        assertEquals(1, ranking.size());
        CommentCourseStatisticData data = ranking.get(0);
        assertEquals(classId, data.getClassId().longValue());
        assertEquals("钢琴班", data.getClassName());
        // Both students rated the lesson (100), the teacher commented on one of two (50), and the
        // average score is (400 + 500) / 2 = 450. The score change is 0.
        assertEquals(100L, data.getStudentCommentRatio().longValue());
        assertEquals(50L, data.getTeacherCommentRatio().longValue());
        assertEquals(450L, data.getScore().longValue());
        assertEquals(0L, data.getScoreChange().longValue());
        assertEquals(lessonId, data.getRecentLessonId().longValue());
        assertTrue(statisticService.getByParams(orgId, 0L, new TimeRange(null, lessonStart), 0, "小提琴", new PageDto()).isEmpty());
    }
}
