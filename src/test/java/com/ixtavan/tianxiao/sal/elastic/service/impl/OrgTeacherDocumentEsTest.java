/*
 * Checks that the Elasticsearch teacher import builds one document per org teacher from the
 * teacher, org-teacher and lesson rows saved through the DAOs. In the first test the document is
 * also written to the teachers index, where a TransportClient get reads it back. Each test seeds
 * its own rows under a random org id, calls createOrgTeacherDocuments over a time window, and
 * asserts on the returned map, which is keyed by the org teacher's id. The second test passes
 * unsaved OrgTeacher objects and expects the one with no matching Teacher row to be left out.
 */
package com.ixtavan.tianxiao.sal.elastic.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavan.tianxiao.constant.OrgTeacherStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacher;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacherLesson;
import com.ixtavan.tianxiao.dal.solr.dto.OrgTeacherDocument;
import com.ixtavan.tianxiao.dal.user.dao.TeacherDao;
import com.ixtavan.tianxiao.dal.user.po.Teacher;
import com.ixtavan.tianxiao.sal.elastic.service.OrgTeacherDocumentImportService;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import org.elasticsearch.client.transport.TransportClient;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OrgTeacherDocumentEsTest {

    @Autowired
    private OrgTeacherDocumentImportService importService;
    @Autowired
    private TeacherDao teacherDao;
    @Autowired
    private OrgTeacherDao orgTeacherDao;
    @Autowired
    private OrgClassLessonDao lessonDao;
    @Autowired
    private OrgTeacherLessonDao teacherLessonDao;
    @Autowired
    private TransportClient client;

    /**
     * Saves one lesson of the given length and links it to the teacher through an
     * OrgTeacherLesson. The link needs the lesson's generated id, so it must come after
     * lessonDao.save. End time is start plus minutes × 60,000 ms, so 90 minutes gives 5,400,000
     * ms; the long literal keeps the product in long arithmetic.
     */
    private void lesson(long orgId, long teacherUserId, Date start, int minutes) {
        OrgClassLesson lesson = new OrgClassLesson();
        lesson.setOrgId(orgId);
        // every lesson has a course: 024's flushConflictData reads the course ids of all lessons
        lesson.setCourseId(orgId);
        lesson.setStartTime(start);
        lesson.setEndTime(new Date(start.getTime() + minutes * 60_000L));
        lesson.setDelStatus(0);
        lessonDao.save(lesson);
        OrgTeacherLesson teacherLesson = new OrgTeacherLesson();
        teacherLesson.setOrgId(orgId);
        teacherLesson.setLessonId(lesson.getId());
        teacherLesson.setTeacherId(teacherUserId);
        teacherLesson.setDelStatus(0);
        teacherLessonDao.save(teacherLesson);
    }

    @Test
    void teacherDocumentOfTheSpanIndexed() {
        // A random org id keeps this test's rows apart from those of other runs in the same
        // database. The user id is ten times the org id, so it falls between 10,000,000 and
        // 90,000,000.
        long orgId = ThreadLocalRandom.current().nextLong(1_000_000, 9_000_000);
        long userId = orgId * 10;
        Teacher teacher = new Teacher();
        teacher.setUserId(userId);
        teacher.setRealName("Tina");
        teacher.setAvatar(5L);
        teacher.setCreatedAt(new Date());
        teacherDao.save(teacher);
        OrgTeacher orgTeacher = new OrgTeacher();
        orgTeacher.setOrgId(orgId);
        orgTeacher.setUserId(userId);
        orgTeacher.setMobile("13500001111");
        orgTeacher.setStatus(OrgTeacherStatus.SIGNED.getCode());
        orgTeacher.setUseStatus(0);
        orgTeacherDao.save(orgTeacher);
        long now = System.currentTimeMillis();
        // One lesson two days ago (60 minutes, already over) and one tomorrow (90 minutes), both
        // inside the ±10-day window below. The test expects 60 + 90 = 150 arranged minutes and
        // only the past 60 as finished.
        lesson(orgId, userId, new Date(now - 2 * 86_400_000L), 60);
        lesson(orgId, userId, new Date(now + 86_400_000L), 90);

        Map<Long, OrgTeacherDocument> documents = importService.createOrgTeacherDocuments(orgId, List.of(userId),
                new Date(now - 10 * 86_400_000L), new Date(now + 10 * 86_400_000L), true, true);
        OrgTeacherDocument document = documents.get(orgTeacher.getId());
        assertEquals("Tina", document.getName());
        assertEquals(150, document.getArrangeClassTime());
        assertEquals(60, document.getFinishedClassTime());

        // Reads the stored document back by the org teacher id. The source map's numbers are
        // compared against an int, so 150 must come back as an Integer for the assertion to hold.
        Map<String, Object> indexed = client.prepareGet("teachers", "teacher", orgTeacher.getId().toString()).get()
                .getSource();
        assertEquals("Tina", indexed.get("name"));
        assertEquals(150, indexed.get("arrangeClassTime"));
    }

    @Test
    void anOrgTeacherWithoutATeacherRowIsSkipped() {
        long orgId = ThreadLocalRandom.current().nextLong(1_000_000, 9_000_000);
        Teacher teacher = new Teacher();
        teacher.setUserId(orgId * 10);
        teacher.setRealName("Tom");
        teacher.setCreatedAt(new Date());
        teacherDao.save(teacher);
        OrgTeacher withRow = new OrgTeacher();
        // Ids are set by hand because these OrgTeacher objects are never saved; only withRow's
        // user id (orgId × 10) has a Teacher row.
        withRow.setId(orgId * 10);
        withRow.setOrgId(orgId);
        withRow.setUserId(orgId * 10);
        withRow.setStatus(OrgTeacherStatus.SIGNED.getCode());
        withRow.setUseStatus(0);
        OrgTeacher withoutRow = new OrgTeacher();
        withoutRow.setId(orgId * 10 + 1);
        withoutRow.setOrgId(orgId);
        withoutRow.setUserId(orgId * 10 + 1);
        withoutRow.setStatus(OrgTeacherStatus.SIGNED.getCode());
        withoutRow.setUseStatus(0);
        Date now = new Date();

        // With both flags false and start equal to end, only membership is checked: the key set
        // must hold withRow's id and not withoutRow's id (orgId × 10 + 1).
        Map<Long, OrgTeacherDocument> documents = importService.createOrgTeacherDocuments(orgId,
                List.of(withRow, withoutRow), now, now, false, false);
        assertEquals(Set.of(orgId * 10), documents.keySet());
    }
}
