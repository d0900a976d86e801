/*
 * Integration test that saves minute-level view rows, then checks how the DAO groups the current
 * day's rows into per-org, per-type and per-course day rows and answers existence checks. The view
 * helper sets every column the groupings and checks read.
 */
package com.ixtavan.tianxiao.dal.sync.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.dal.sync.dao.TxMonitorTodayMinDao;
import com.ixtavan.tianxiao.dal.sync.po.TxMonitorCourseDay;
import com.ixtavan.tianxiao.dal.sync.po.TxMonitorOrgDay;
import com.ixtavan.tianxiao.dal.sync.po.TxMonitorTodayMin;
import com.ixtavan.tianxiao.dal.sync.po.TxMonitorTypeDay;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TxMonitorTodayMinDaoImplTest {

    @Autowired
    private TxMonitorTodayMinDao dao;

    private static long randomId() {
        return ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
    }

    private void view(long orgId, long userId, int userType, int opFrom, long courseId, int pv, Date time) {
        TxMonitorTodayMin min = new TxMonitorTodayMin();
        min.setOrgId(orgId);
        min.setUserId(userId);
        min.setUserType(userType);
        min.setOpFrom(opFrom);
        min.setCourseId(courseId);
        min.setUtmKeyword("k" + opFrom);
        min.setPv(pv);
        min.setCreateTime(time);
        dao.save(min);
    }

    @Test
    void todaysViewsAreGroupedIntoDayRows() {
        long orgId = randomId();
        Date now = new Date();
        view(orgId, 1, 1, 10, 100, 2, now);
        view(orgId, 1, 2, 10, 100, 3, now);
        view(orgId, 2, 1, 20, 0, 4, now);
        // 2 × 86,400,000 ms puts this row two days back; the sums below expect it left out.
        view(orgId, 3, 1, 20, 100, 5, new Date(now.getTime() - 2 * 86_400_000L));

        List<TxMonitorOrgDay> orgDays = dao.group2OrgDay(orgId);
        assertEquals(1, orgDays.size());
        // pv 2 + 3 + 4 = 9 from today's rows, and uv 2 counts users 1 and 2.
        assertEquals(Integer.valueOf(9), orgDays.get(0).getPv());
        assertEquals(Integer.valueOf(2), orgDays.get(0).getUv());
        assertEquals(9, dao.countPvToday(orgId));

        List<TxMonitorTypeDay> typeDays = dao.group2TypeDay(orgId);
        assertEquals(2, typeDays.size());

        // With user types [1] only user 1's course-100 row remains (pv 2). User 2's row has course
        // 0 and does not form a course row.
        List<TxMonitorCourseDay> courseDays = dao.group2CourseDay(orgId, Arrays.asList(1));
        assertEquals(1, courseDays.size());
        assertEquals(Integer.valueOf(2), courseDays.get(0).getPv());

        // User 1 has a today row with "k10" and user type 2, so the check is true.
        assertTrue(dao.checkByOrgUser(orgId, 1L, "k10", Arrays.asList(2)));
        // User 3's only row is two days old, and the check answers false.
        assertFalse(dao.checkByOrgUser(orgId, 3L, "k20", null));
    }
}
