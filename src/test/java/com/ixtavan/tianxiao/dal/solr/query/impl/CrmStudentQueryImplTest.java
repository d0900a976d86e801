/*
 * Tests CrmStudentQuery on student documents and class-hour documents kept in one search
 * collection. Documents are added, updated and deleted through the query object. Each change is
 * waited for through Await.equal before the next check. The checks cover order with a long id
 * list, status lists with counts per status, search, the join with class hours, and the left hours
 * of one student.
 */
package com.ixtavan.tianxiao.dal.solr.query.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.Await;
import com.ixtavan.tianxiao.dal.solr.dto.StudentDto;
import com.ixtavan.tianxiao.dal.solr.dto.StudentQueryParam;
import com.ixtavan.tianxiao.dal.solr.enums.StudentLessonStatus;
import com.ixtavan.tianxiao.dal.solr.po.StudentStatusStatistics;
import com.ixtavan.tianxiao.dal.solr.query.CrmStudentQuery;
import com.ixtavan.tianxiao.dal.solr.utils.DateUtil;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CrmStudentQueryImplTest {

    /**
     * The collection that holds both the student documents and the class-hour documents.
     */
    private static final String STUDENTS = "crm_students";

    @Autowired
    private CrmStudentQuery crmStudentQuery;

    /**
     * Adds a student document. Its id is "s_" plus the user id, and update and delete below use
     * that same key.
     */
    private void addStudent(long orgId, long userId, String name, int lessonStatus) throws Exception {
        Map<String, Object> doc = new HashMap<>();
        doc.put("id", "s_" + userId);
        doc.put("s_self_id", userId + 1);
        doc.put("user_id", userId);
        doc.put("org_id", orgId);
        doc.put("name", name);
        // The pinyin is just the lower-cased name. That lets the search key "ci" find "Cid".
        doc.put("pinyin", name.toLowerCase());
        doc.put("mobile", "1390000" + userId % 10000);
        doc.put("lesson_status", lessonStatus);
        doc.put("del_status", 0);
        // The create time is formatted by DateUtil.getSolrDate, as the collection expects.
        doc.put("create_time", DateUtil.getSolrDate(new Date()));
        crmStudentQuery.add(STUDENTS, doc);
    }

    /**
     * Returns the user ids in the order the query returned them.
     */
    private List<Long> userIds(StudentQueryParam param, PageDto page) {
        return crmStudentQuery.queryStudent(param, page).stream().map(StudentDto::getUserId).collect(Collectors.toList());
    }

    @Test
    void theStudentsOfMoreIdsThanOneQueryTakesComeInTheAskedOrder() throws Exception {
        long orgId = ThreadLocalRandom.current().nextLong(1_000_000, 9_000_000);
        long user = orgId * 10;
        addStudent(orgId, user + 1, "Bob", StudentLessonStatus.STUDYING.getStatus());
        addStudent(orgId, user + 2, "Amy", StudentLessonStatus.STUDYING.getStatus());
        addStudent(orgId, user + 3, "Cid", StudentLessonStatus.STUDYING.getStatus());
        // This document has no name and no pinyin. The test expects it to sort last.
        Map<String, Object> withoutPinyin = new HashMap<>();
        withoutPinyin.put("id", "s_" + (user + 4));
        withoutPinyin.put("user_id", user + 4);
        withoutPinyin.put("org_id", orgId);
        withoutPinyin.put("del_status", 0);
        crmStudentQuery.add(STUDENTS, withoutPinyin);

        StudentQueryParam byNameDown = new StudentQueryParam();
        byNameDown.setOrgId(orgId);
        byNameDown.setOrderName("name");
        // Order type 1 sorts by name descending: Cid, Bob, Amy.
        byNameDown.setOrderType(1);
        // 1001 ids are requested but only four exist. The answer must still be one list in the
        // requested order.
        for (long i = 1; i <= 1001; i++) {
            byNameDown.getStudentIds().add(user + i);
        }
        assertEquals(4, (int) Await.equal(() -> userIds(byNameDown, new PageDto()).size(), 4, 15));
        // Cid, Bob and Amy come in descending name order. The nameless student comes last.
        assertEquals(List.of(user + 3, user + 1, user + 2, user + 4), userIds(byNameDown, new PageDto()));
    }

    @Test
    void studentListCountsAndClassHours() throws Exception {
        long orgId = ThreadLocalRandom.current().nextLong(1_000_000, 9_000_000);
        long user = orgId * 10;
        addStudent(orgId, user + 1, "Bob", StudentLessonStatus.STUDYING.getStatus());
        addStudent(orgId, user + 2, "Amy", StudentLessonStatus.TO_CHARGE.getStatus());
        addStudent(orgId, user + 3, "Cid", StudentLessonStatus.PAST.getStatus());
        // A class-hour document for Bob (user + 1) on course 7, with 10 hours in total and 4
        // finished.
        Map<String, Object> hours = new HashMap<>();
        hours.put("id", "stu_lesson_" + user + "_7");
        hours.put("org_id", orgId);
        hours.put("student_id", user + 1);
        hours.put("course_id", 7L);
        hours.put("total", 10L);
        hours.put("finished", 4L);
        crmStudentQuery.add(STUDENTS, hours);

        // studying (with the to-charge ones), by pinyin, paged
        StudentQueryParam studying = new StudentQueryParam();
        studying.setOrgId(orgId);
        studying.setStatus(StudentLessonStatus.STUDYING);
        PageDto page = new PageDto();
        // The wait is for Amy and Bob to appear. The same page object is then passed to the second
        // call.
        assertEquals(2, (int) Await.equal(() -> userIds(studying, page).size(), 2, 15));
        // Amy (pinyin "amy") comes before Bob ("bob"). Cid has the PAST status and is not
        // included.
        assertEquals(List.of(user + 2, user + 1), userIds(studying, page));
        assertEquals(2, page.getCount());

        // a search key, and only students with class records (a join on the class-hour documents)
        StudentQueryParam search = new StudentQueryParam();
        search.setOrgId(orgId);
        // "ci" matches only Cid.
        search.setSearchKey("ci");
        assertEquals(List.of(user + 3), userIds(search, new PageDto()));
        StudentQueryParam withLessons = new StudentQueryParam();
        withLessons.setOrgId(orgId);
        withLessons.setLessonStatus(1);
        // Lesson status 1 keeps only the students that have a class-hour document. Only Bob has
        // one.
        assertEquals(List.of(user + 1), userIds(withLessons, new PageDto()));

        // counts of each shown status (facets), and a student's class hours
        Map<Integer, Integer> counts = crmStudentQuery.queryCountByStatus(orgId, false, null, null).stream()
                .collect(Collectors.toMap(StudentStatusStatistics::getStatus, StudentStatusStatistics::getNumber));
        // Amy is counted under TO_CHARGE and again under STUDYING, which counts 2. Cid alone is
        // PAST.
        assertEquals(1, counts.get(StudentLessonStatus.TO_CHARGE.getStatus()));
        assertEquals(2, counts.get(StudentLessonStatus.STUDYING.getStatus()));
        assertEquals(1, counts.get(StudentLessonStatus.PAST.getStatus()));
        StudentDto bob = crmStudentQuery.queryStudentById(user + 1, orgId);
        assertEquals("Bob", bob.getName());
        // Bob's left hours are total 10 minus finished 4, which is 6.
        assertEquals(6, bob.getLeftClassHour());
        assertTrue(bob.isHasLesson());

        // update one field, delete one student
        Map<String, Object> past = new HashMap<>();
        // Only the id and the changed field are given, so Bob's other fields are kept.
        past.put("id", "s_" + (user + 1));
        past.put("lesson_status", StudentLessonStatus.PAST.getStatus());
        crmStudentQuery.update(STUDENTS, past);
        // Bob is now PAST, so only Amy is still studying.
        assertEquals(1, (int) Await.equal(() -> userIds(studying, new PageDto()).size(), 1, 15));
        // The delete takes a query string that matches Amy's document id.
        crmStudentQuery.delete(STUDENTS, "id:s_" + (user + 2));
        assertEquals(0, (int) Await.equal(() -> userIds(studying, new PageDto()).size(), 0, 15));
        StudentQueryParam all = new StudentQueryParam();
        all.setOrgId(orgId);
        // Bob and Cid remain. Amy was deleted, and the class-hour document is not returned as a
        // student.
        assertEquals(List.of(user + 1, user + 3), userIds(all, new PageDto()));
    }
}
