/*
 * Tests the filter, sum, paging and sync queries of OrgSignupRefundDao on refund rows saved under
 * random org ids. The first test spreads refunds over classes, users, days and a second org, then
 * checks lists, sums and counts within time windows. The others check paging by minimum id and the
 * sync of the real class id.
 */
package com.ixtavan.tianxiao.dal.signup.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupRefundDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupRefund;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OrgSignupRefundDaoImplTest {

    /**
     * One day in milliseconds.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Autowired
    private OrgSignupRefundDao refundDao;

    @Test
    void refundsAreFilteredByClassStudentAndWindow() {
        long orgId = ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
        // All refund times are whole days after t0, which is ten days ago.
        Date t0 = new Date(System.currentTimeMillis() - 10 * DAY);
        // The class ids are derived from the org id so that other runs cannot share them.
        long c1 = orgId * 10 + 1;
        long c2 = orgId * 10 + 2;
        OrgSignupRefund a = refund(orgId, c1, 1L, 100L, new Date(t0.getTime() + DAY));
        OrgSignupRefund b = refund(orgId, c1, 2L, 200L, new Date(t0.getTime() + 2 * DAY));
        OrgSignupRefund c = refund(orgId, c2, 1L, 400L, new Date(t0.getTime() + 3 * DAY));
        // The second org uses the same class c1 and user 1. It is left out of the org-scoped
        // queries but included in the class-scoped map below.
        refund(orgId + 1, c1, 1L, 800L, new Date(t0.getTime() + DAY));
        // The window t0..end contains a (day 1) and b (day 2, exactly at end). It excludes c (day
        // 3).
        Date end = new Date(t0.getTime() + 2 * DAY);

        // This returns the refunds of class c1 in this org, newest first: b, then a.
        assertEquals(Arrays.asList(b.getId(), a.getId()),
                ids(refundDao.listByUserId(orgId, Collections.singleton(c1), null, null, null)));
        // The set {1} picks out a and c, which share user 1, newest first.
        assertEquals(Arrays.asList(c.getId(), a.getId()), refundDao.listIdsByClassId(orgId, null,
                Collections.singleton(1L), null, null));
        // 100 + 200 = 300, and b counts even though its time equals end.
        assertEquals(Long.valueOf(300), refundDao.sumRefundFeeByOrgId(orgId, t0, end));
        // When the window is reversed the sum is 0, not null.
        assertEquals(Long.valueOf(0), refundDao.sumRefundFeeByOrgId(orgId, end, t0));
        Map<Long, Long> byClass = refundDao.mapRefundFeeByClassIds(Arrays.asList(c1, c2), t0, end);
        // The map is not limited to one org: 100 + 200 from this org plus 800 from the other org
        // give 1100 for c1.
        assertEquals(Long.valueOf(1100), byClass.get(c1));
        // A class whose refunds all fall outside the window has no entry in the map, rather than a
        // 0.
        assertNull(byClass.get(c2));
        // Users 1, 2 and 1 since t0 collapse to the distinct list [1, 2].
        assertEquals(Arrays.asList(1L, 2L), refundDao.pageDistinctUserId(orgId, null, t0, null, new PageDto()));
        // Class c1 has two refunds in this org. The other org's row is not counted.
        assertEquals(Integer.valueOf(2), refundDao.countByClassIds(orgId, Collections.singleton(c1), null, null));
    }

    @Test
    void refundsArePagedByIdOrByCreateTime() {
        long orgId = ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
        Date now = new Date();
        OrgSignupRefund a = refund(orgId, 1L, 1L, 1L, now);
        OrgSignupRefund b = refund(orgId, 1L, 1L, 1L, now);
        OrgSignupRefund c = refund(orgId, 1L, 1L, 1L, now);

        // With a's id as the minimum and a limit of 2, the next two ids come back in ascending
        // order. This relies on ids growing in save order.
        assertEquals(Arrays.asList(b.getId(), c.getId()),
                ids(refundDao.getOrgSignupRefundListByMinId(a.getId().longValue(), null, 2)));
        // Minimum id 0 with a time one second before now. Rows from other runs can match too, so
        // the test checks that the three rows are included rather than the exact list.
        List<OrgSignupRefund> byTime = refundDao.getOrgSignupRefundListByMinId(0L, new Date(now.getTime() - 1000), 1000);
        assertTrue(ids(byTime).containsAll(Arrays.asList(a.getId(), b.getId(), c.getId())));
    }

    @Test
    void realClassIsSyncedOnlyOnUnsyncedRefunds() {
        long orgId = ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
        // This refund still has class -1. The other one, saved below, already has class 9. Both
        // belong to user 5 and course 77.
        OrgSignupRefund unsynced = refund(orgId, -1L, 5L, 1L, new Date());
        unsynced.setCourseId(77L);
        refundDao.update(unsynced, "courseId");
        OrgSignupRefund synced = refund(orgId, 9L, 5L, 1L, new Date());
        synced.setCourseId(77L);
        refundDao.update(synced, "courseId");

        // The key joins user 5, course 77, the org id and class 33 with underscores. The malformed
        // second entry must not stop the call.
        refundDao.syncRealCourseId(Arrays.asList("5_77_" + orgId + "_33", "not_a_number"));

        assertEquals(Long.valueOf(33), refundDao.getById(unsynced.getId()).getClassId());
        // The refund that already had class 9 keeps it.
        assertEquals(Long.valueOf(9), refundDao.getById(synced.getId()).getClassId());
    }

    private OrgSignupRefund refund(long orgId, Long classId, Long userId, Long fee, Date createTime) {
        OrgSignupRefund refund = new OrgSignupRefund();
        refund.setOrgId(orgId);
        refund.setClassId(classId);
        refund.setUserId(userId);
        refund.setRefundFee(fee);
        // refundPrice is set to 0 so every column the queries read has a value.
        refund.setRefundPrice(0L);
        refund.setCreateTime(createTime);
        refundDao.save(refund);
        return refund;
    }

    /**
     * Returns the ids in the order the query produced them, so ordering is part of each assertion.
     */
    private static List<Integer> ids(List<OrgSignupRefund> refunds) {
        return refunds.stream().map(OrgSignupRefund::getId).collect(Collectors.toList());
    }
}
