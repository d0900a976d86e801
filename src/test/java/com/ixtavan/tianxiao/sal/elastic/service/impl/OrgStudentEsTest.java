/*
 * Checks that students saved in the database reach Elasticsearch through dataImportByOrgId and
 * come back through queryStudent. The test covers the default order, paging, lesson status, gender
 * and search key. A random org id keeps the three students alone for that org, and the first query
 * waits through await until the import is visible.
 */
package com.ixtavan.tianxiao.sal.elastic.service.impl;

import static com.ixtavan.tianxiao.sal.elastic.service.impl.LessonCommentStatisticEsTest.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.solr.dto.StudentDto;
import com.ixtavan.tianxiao.dal.solr.dto.StudentQueryParam;
import com.ixtavan.tianxiao.dal.solr.enums.StudentLessonStatus;
import com.ixtavan.tianxiao.sal.elastic.service.OrgStudentQueryService;
import com.ixtavan.tianxiao.sal.elastic.service.StudentDataImportService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OrgStudentEsTest {

    @Autowired
    private StudentDataImportService importService;
    @Autowired
    private OrgStudentQueryService queryService;
    @Autowired
    private OrgStudentDao orgStudentDao;

    /**
     * Returns the random user id, not the row id, because query results are compared by StudentDto
     * user id. lastRemindTime is set remindDaysAgo days back.
     */
    private Long student(long orgId, String name, int lessonStatus, int gender, long remindDaysAgo) {
        OrgStudent student = new OrgStudent();
        student.setOrgId(orgId);
        student.setUserId(ThreadLocalRandom.current().nextLong(100_000, 1_000_000_000));
        student.setName(name);
        student.setMobile("1360000" + ThreadLocalRandom.current().nextInt(1000, 9999));
        student.setLessonStatus(lessonStatus);
        student.setGender(gender);
        student.setDelStatus(0);
        student.setLastRemindTime(new Date(System.currentTimeMillis() - remindDaysAgo * 86_400_000L));
        student.setCreateTime(new Date());
        orgStudentDao.save(student);
        return student.getUserId();
    }

    private List<Long> userIds(StudentQueryParam param, PageDto page) {
        return queryService.queryStudent(param, page).stream().map(StudentDto::getUserId).collect(Collectors.toList());
    }

    private static StudentQueryParam param(long orgId) {
        StudentQueryParam param = new StudentQueryParam();
        param.setOrgId(orgId);
        return param;
    }

    @Test
    void studentsImportedThenSearched() throws Exception {
        long orgId = ThreadLocalRandom.current().nextLong(1_000_000, 9_000_000);
        Long amy = student(orgId, "Amy", StudentLessonStatus.STUDYING.getStatus(), 1, 3);
        Long bob = student(orgId, "Bob", StudentLessonStatus.PAST.getStatus(), 0, 1);
        Long cid = student(orgId, "Cid", StudentLessonStatus.TO_CHARGE.getStatus(), 0, 2);
        importService.dataImportByOrgId(orgId);

        // newest reminder first, two to a page
        PageDto page = new PageDto();
        page.setPageSize(2);
        assertEquals(3, (int) await(() -> userIds(param(orgId), new PageDto()).size(), 3));
        // Page size 2 returns Bob (1 day) and Cid (2 days) ahead of Amy (3 days), with a total
        // count of 3.
        assertEquals(List.of(bob, cid), userIds(param(orgId), page));
        assertEquals(3, page.getCount());

        // studying (with the to-charge ones) by name, a gender, a search key
        StudentQueryParam studying = param(orgId);
        // The STUDYING filter returns Amy and Cid (TO_CHARGE) but not Bob (PAST). The "pinyin"
        // order sorts Amy before Cid.
        studying.setStatus(StudentLessonStatus.STUDYING);
        studying.setOrderName("pinyin");
        assertEquals(List.of(amy, cid), userIds(studying, new PageDto()));
        StudentQueryParam boys = param(orgId);
        // Gender 0 matches Bob and Cid, in name order.
        boys.setGender(0);
        boys.setOrderName("pinyin");
        assertEquals(List.of(bob, cid), userIds(boys, new PageDto()));
        StudentQueryParam search = param(orgId);
        // The key "Ci" matches only Cid.
        search.setSearchKey("Ci");
        assertEquals(List.of(cid), userIds(search, new PageDto()));
    }
}
