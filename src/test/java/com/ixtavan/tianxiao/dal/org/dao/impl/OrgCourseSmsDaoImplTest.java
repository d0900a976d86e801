/*
 * Saves one course SMS row for a student, raises its send count, and checks the per-user read, the
 * per-org total, the list by course and the delete. The teacher-role increment names a role with
 * no row, so it shows that counts are kept per role.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseSmsDao;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseSms;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OrgCourseSmsDaoImplTest {

    private static final int STUDENT = UserRole.STUDENT.getRole();

    @Autowired
    private OrgCourseSmsDao dao;

    private final long orgId = ThreadLocalRandom.current().nextLong(1_000_000_000L, 2_000_000_000L);

    @Test
    void sendCountsPerUserAndOrg() {
        long courseId = orgId + 1;
        OrgCourseSms sms = new OrgCourseSms();
        sms.setOrgId(orgId);
        sms.setCourseId(courseId);
        sms.setUserId(7L);
        sms.setUserRole(STUDENT);
        sms.setSend(0);
        dao.save(sms);

        // Two student increments take send from 0 to 2.
        dao.increaseSendTime(orgId, courseId, STUDENT, 7L);
        dao.increaseSendTime(orgId, courseId, STUDENT, 7L);
        // No teacher row exists for this org, course and user, so this call leaves the student
        // count and the org total unchanged.
        dao.increaseSendTime(orgId, courseId, UserRole.TEACHER.getRole(), 7L);
        assertEquals(2, dao.getOrgCourseSms(orgId, courseId, STUDENT, 7L).getSend().intValue());
        // The window of ±60 s around now covers the row just saved, and its total for the org is
        // 2.
        assertEquals(2, dao.courseSmsTotal(new Date(System.currentTimeMillis() - 60_000L),
                new Date(System.currentTimeMillis() + 60_000L), Arrays.asList(orgId)).get(orgId).intValue());
        assertEquals(1, dao.getOrgCourseSmsList(orgId, Arrays.asList(courseId), null).size());

        dao.delCourseSmsRecord(orgId, courseId, STUDENT, Arrays.asList(7L));
        // After the delete, the per-user read returns null.
        assertNull(dao.getOrgCourseSms(orgId, courseId, STUDENT, 7L));
    }
}
