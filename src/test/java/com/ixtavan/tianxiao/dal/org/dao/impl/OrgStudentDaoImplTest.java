/*
 * Saves students under random orgs and checks the student DAO's list, count, status-update and
 * lookup queries. Every student in a run shares the random mobile held in a field, which lets
 * mobile lookups find exactly this run's rows. The `student` helper builds each user id from the
 * org id and gives later students later creation times, so any ordering by time is known. Lesson
 * status and delete status are set per row to test which students each filter keeps.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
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
class OrgStudentDaoImplTest {

    @Autowired
    private OrgStudentDao dao;

    /** mobile of the students the test inserts */
    private final String mobile = "131" + ThreadLocalRandom.current().nextInt(10_000_000, 99_999_999);

    @Test
    void studentListSortsLetterPinyinFirstAndPages() {
        int org = ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
        // Lesson statuses 1, 1, 2 and 3, plus a deleted student. Only the first three pass the
        // filter below on statuses 1 and 2 with deleted rows left out.
        OrgStudent digit = student(org, 1L, "1hao", "", 1, DeleteStatus.NORMAL.getValue());
        OrgStudent wang = student(org, 2L, "wang", "", 1, DeleteStatus.NORMAL.getValue());
        OrgStudent li = student(org, 3L, "li", "", 2, DeleteStatus.NORMAL.getValue());
        student(org, 4L, "an", "", 3, DeleteStatus.NORMAL.getValue());
        student(org, 5L, "bai", "", 1, DeleteStatus.DELETED.getValue());

        PageDto page = new PageDto();
        page.setPageSize(2);
        // Sorted by pinyin with names starting with a letter ahead of the digit. With a page size
        // of 2, page 1 holds "li" then "wang", and the count is the 3 matching students.
        List<OrgStudent> first = dao.getStudentList(org, Arrays.asList(1, 2), null, null, "pinyin", true, page);
        assertEquals(Arrays.asList(li.getId(), wang.getId()), ids(first));
        assertEquals(Integer.valueOf(3), page.getCount());
        page.setPageNum(2);
        // Page 2 holds the remaining one, "1hao".
        assertEquals(Collections.singletonList(digit.getId()),
                ids(dao.getStudentList(org, Arrays.asList(1, 2), null, null, "pinyin", true, page)));
        // only the given students (user ids)
        assertEquals(Collections.singletonList(wang.getId()), ids(dao.getStudentList(org, Arrays.asList(1, 2), null,
                Collections.singletonList(org * 10L + 2), "pinyin", true, new PageDto())));
    }

    @Test
    void statusUpdatesAndCountsByStatus() {
        int org = ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
        student(org, 1L, "a", "", 1, DeleteStatus.NORMAL.getValue());
        student(org, 2L, "b", "", 2, DeleteStatus.NORMAL.getValue());
        student(org, 3L, "c", "", 2, DeleteStatus.NORMAL.getValue());

        // Sets lesson status 3 on users 1 and 2, which leaves 2 students at status 3 and only user
        // 3 at status 2.
        dao.batchUpdateStudentStatus(org, Arrays.asList(org * 10L + 1, org * 10L + 2), 3);
        assertEquals(Integer.valueOf(2), dao.getStatisticsByLessonStatus(org, (List<Long>) null).get(3));
        assertEquals(Integer.valueOf(1), dao.getStatisticsByLessonStatus(org, (List<Long>) null).get(2));
        // All 3 students are counted for the org whatever their lesson status.
        assertEquals(Integer.valueOf(3), dao.getStudentCountMap(Collections.singletonList(org)).get(org));
    }

    @Test
    void boundStudentsByMobileAndStudentsByIdsInOrder() {
        int org = ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
        // Only a non-empty weixin field counts as bound. `unbound` has "", `otherOrg` sits in the
        // next org and the last row is deleted.
        OrgStudent bound = student(org, 1L, "a", "openid-a", 1, DeleteStatus.NORMAL.getValue());
        OrgStudent unbound = student(org, 2L, "b", "", 1, DeleteStatus.NORMAL.getValue());
        OrgStudent otherOrg = student(org + 1, 3L, "c", "openid-c", 1, DeleteStatus.NORMAL.getValue());
        student(org, 4L, "d", "openid-d", 1, DeleteStatus.DELETED.getValue());

        // With one org and a list of field names, only `bound` matches both the shared mobile and
        // a bound weixin.
        assertEquals(Collections.singletonList(bound.getId()), ids(dao.getBindWeixinStudentsByMobileAndOrgIds(
                Collections.singletonList((long) org), mobile, "id", "weixin")));
        // Across both orgs, `otherOrg` (created 3 s after the base time) comes before `bound` (1
        // s).
        assertEquals(Arrays.asList(otherOrg.getId(), bound.getId()), ids(dao.getBindWeixinStudentsByMobileAndOrgIds(
                Arrays.asList((long) org, org + 1L), mobile)));

        // Ordered by "createTime", the expected result runs from latest to earliest: user 3 at +3
        // s, user 2 at +2 s, user 1 at +1 s.
        assertEquals(Arrays.asList(otherOrg.getId(), unbound.getId(), bound.getId()), ids(dao.getByIdsAndOrderByParam(
                Arrays.asList(bound.getId(), unbound.getId(), otherOrg.getId()), "createTime", "id", "name")));
    }

    @Test
    void studentsWithAnEmptyMobileDoNotCountAsHavingOne() {
        int org = ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
        student(org, 1L, "a", "openid-a", 1, DeleteStatus.NORMAL.getValue());
        OrgStudent empty = student(org, 2L, "b", "openid-b", 1, DeleteStatus.NORMAL.getValue());
        empty.setMobile("");
        // Writes only the mobile column, so student "b" keeps its open id but has an empty mobile.
        dao.update(empty, "mobile");

        List<String> openIds = Arrays.asList("openid-a", "openid-b");
        // Both open ids are given, but only "openid-a" belongs to a student whose mobile is not
        // empty.
        assertEquals(1, dao.getStudentHadMobileByOpenIdAndOrgIdCount(org, openIds));
        assertEquals(Collections.singleton("openid-a"), dao.getStudentHadMobileByOpenIdAndOrgIdMap(org, openIds).keySet());
    }

    /**
     * The user id is `orgId * 10 + userId`; for org 123456789 and user 2 that is 1234567892. The
     * creation time is now plus `userId` seconds, which orders students by user id.
     */
    private OrgStudent student(int orgId, long userId, String pinyin, String weixin, int lessonStatus, int delStatus) {
        OrgStudent student = new OrgStudent();
        student.setOrgId((long) orgId);
        student.setUserId(orgId * 10L + userId);
        student.setName(pinyin);
        student.setPinyin(pinyin);
        student.setMobile(mobile);
        student.setWeixin(weixin);
        student.setLessonStatus(lessonStatus);
        student.setDelStatus(delStatus);
        student.setCreateTime(new Date(System.currentTimeMillis() + userId * 1000));
        dao.save(student);
        return student;
    }

    private static List<Long> ids(List<OrgStudent> students) {
        return students.stream().map(OrgStudent::getId).collect(Collectors.toList());
    }
}
