/*
 * Saves three advisories of different types for a random org. It checks the DAO's counts by type,
 * its search among users who have not logged in, and a status update by call id.
 */
package com.ixtavan.tianxiao.dal.advisory.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavan.tianxiao.dal.advisory.constant.AdvisoryType;
import com.ixtavan.tianxiao.dal.advisory.dao.OrgStudentAdvisoryDao;
import com.ixtavan.tianxiao.dal.advisory.po.OrgStudentAdvisory;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OrgStudentAdvisoryDaoImplTest {

    @Autowired
    private OrgStudentAdvisoryDao dao;

    private static long randomId() {
        return ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
    }

    /**
     * Saves one advisory with status 0 and creation time now; the call id lets a test find it
     * again later.
     */
    private OrgStudentAdvisory advisory(long orgId, AdvisoryType type, String name, String mobile, int isLogin, long callId) {
        OrgStudentAdvisory advisory = new OrgStudentAdvisory();
        advisory.setOrgId(orgId);
        advisory.setType(type.getCode());
        advisory.setStudentName(name);
        advisory.setMobile(mobile);
        advisory.setIsLogin(isLogin);
        advisory.setCallId(callId);
        advisory.setStatus(0);
        advisory.setCreateTime(new Date());
        dao.save(advisory);
        return advisory;
    }

    @Test
    void advisoriesAreCountedByKindAndSearchedAmongUnloggedUsers() {
        long orgId = randomId();
        long callId = randomId();
        advisory(orgId, AdvisoryType.TRIAL_COURSE, "li lei", "13800000001", 0, callId);
        advisory(orgId, AdvisoryType.CLASS_COURSE_ADVISORY, "han mei", "13900000002", 1, 0);
        advisory(orgId, AdvisoryType.TEACHER_COURSE, "wang", "13800000003", 0, 0);

        // Trial course and class course advisories both count toward the org course total of 2,
        // and the teacher course one is counted separately.
        assertEquals(2, dao.getTotalOrgCourseAdvisory(orgId));
        assertEquals(1, dao.getTotalTeacherCourseAdvisory(orgId));
        // A window in the first second of the epoch holds none of the new rows, so the period
        // count is 0.
        assertEquals(0, dao.getPeroidOrgCourseAdvisory(orgId, new Date(0), new Date(1000)));

        // Filters by the org list and the mobile text 138, with every other filter null. han mei
        // is excluded as logged in, and by her 139 number as well.
        List<String> unlogged = dao.queryUnLogin(null, null, Arrays.asList(orgId), null, "138", null, null, null, null)
                .stream().map(OrgStudentAdvisory::getStudentName).collect(Collectors.toList());
        // wang, saved last, comes before li lei, so later saves are listed first.
        assertEquals(Arrays.asList("wang", "li lei"), unlogged);

        dao.updateStatusByCallId(callId, 1);
        assertEquals(Integer.valueOf(1), dao.getByCallId(callId).getStatus());
    }
}
