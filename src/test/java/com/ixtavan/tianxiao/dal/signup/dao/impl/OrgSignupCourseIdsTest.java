/*
 * Checks that OrgSignupCourseDao.getCourseIds returns the course ids of an org's paid, undeleted
 * course lines. It saves five lines through the DAO under a random org id, then reads ids back
 * with and without filters. Rows are never deleted, so the random org id is what keeps each run's
 * rows apart from those of earlier runs.
 */
package com.ixtavan.tianxiao.dal.signup.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavan.tianxiao.dal.signup.constant.SignupCourseStatus;
import com.ixtavan.tianxiao.dal.signup.constant.SignupSupplementType;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * OrgSignupCourseDaoImpl.getCourseIds, added for the supplement pages.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OrgSignupCourseIdsTest {

    @Autowired
    private OrgSignupCourseDao courseDao;

    @Test
    void courseIdsAreDistinctPaidAndFiltered() {
        // The range 1e9 to 9e9 keeps the org id clear of the small course ids used below, and
        // makes a clash with another run's rows unlikely.
        long orgId = ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
        // Takes the first status of the PAY_SUCCESS collection, so the test stays valid whichever
        // paid codes that collection holds.
        int paid = SignupCourseStatus.PAY_SUCCESS.iterator().next();
        course(orgId, 1L, paid, 0);
        // A duplicate of course 1, so the first query must not return course 1 twice.
        course(orgId, 1L, paid, 0);
        course(orgId, 2L, paid, 0);
        // Course 3 is paid but has isDel 1, and course 4 has status -99, which is not a paid
        // status. Neither should be returned.
        course(orgId, 3L, paid, 1);
        course(orgId, 4L, -99, 0);

        // The results are compared as sets, so the order of the returned ids does not matter.
        assertEquals(new HashSet<>(Arrays.asList(1L, 2L)), new HashSet<>(courseDao.getCourseIds(null, orgId, null,
                SignupSupplementType.ALL.getCode(), null)));
        // The candidates 1, 2 and 3 are given with 1 in the first collection. Course 3 is deleted
        // and the test expects 1 to be left out as well, which leaves exactly [2].
        assertEquals(Arrays.asList(2L), courseDao.getCourseIds(Collections.singleton(1L), orgId,
                Arrays.asList(1L, 2L, 3L), null, null));
    }

    /**
     * Saves one course line whose signupPurchaseId is set to the course id, so each course gets
     * its own purchase id.
     */
    private void course(long orgId, long courseId, int status, int isDel) {
        OrgSignupCourse course = new OrgSignupCourse();
        course.setOrgId(orgId);
        course.setOrgCourseId(courseId);
        course.setSignupPurchaseId(courseId);
        course.setStatus(status);
        course.setIsDel(isDel);
        courseDao.save(course);
    }
}
