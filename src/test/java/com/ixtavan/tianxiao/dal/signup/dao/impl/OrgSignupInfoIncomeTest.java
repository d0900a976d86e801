/*
 * Tests the income report queries and the fee-sync query of OrgSignupInfoDao. Signup orders are
 * saved through that DAO and their course lines through OrgSignupCourseDao. listIncome and
 * countIncome return one row per course line of a paid order, newest pay time first.
 * listRechargeIncome covers recharge orders, and listFeeSignupBySmsSend picks orders by their SMS
 * and fee-sync flags.
 */
package com.ixtavan.tianxiao.dal.signup.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.dal.signup.constant.TransferClassOrder;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupInfoDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;
import com.ixtavan.tianxiao.dal.signup.po.PurchaseDetailDto;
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

/**
 * The income report and fee sync queries added to OrgSignupInfoDaoImpl.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OrgSignupInfoIncomeTest {

    @Autowired
    private OrgSignupInfoDao infoDao;
    @Autowired
    private OrgSignupCourseDao courseDao;

    @Test
    void incomeListsPaidCourseLinesOfTheOrgsNewestFirst() {
        long orgId = ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
        long now = System.currentTimeMillis();
        // The pay times are 3, 2, 1 and 0 seconds before now. This fixes the newest-first order:
        // recharge, unpaid, p2, p1.
        long p1 = info(orgId, TransferClassOrder.NORMAL_ORDER, 1, new Date(now - 3000), 0, 0).getSignupPurchaseId();
        long p2 = info(orgId, TransferClassOrder.TRANSFER_ORDER, 1, new Date(now - 2000), 0, 0).getSignupPurchaseId();
        long unpaid = info(orgId, TransferClassOrder.NORMAL_ORDER, 0, new Date(now - 1000), 0, 0).getSignupPurchaseId();
        long recharge = info(orgId, TransferClassOrder.RECHARGE_ORDER, 1, new Date(now), 0, 0).getSignupPurchaseId();
        // p1 gets two course lines, p2 one and the unpaid order one. The recharge order gets none.
        course(orgId, p1, 501L);
        course(orgId, p1, 502L);
        course(orgId, p2, 501L);
        course(orgId, unpaid, 501L);
        List<Long> orgs = Collections.singletonList(orgId);

        List<PurchaseDetailDto> all = infoDao.listIncome(orgs, null, TransferClassOrder.ALL.getCode(), null, null, null, null);
        // The unpaid order (purchaseStatus 0) is dropped, and the recharge order has no course
        // line. That leaves p2's line followed by p1's two lines, newest first.
        assertEquals(Arrays.asList(p2, p1, p1), purchaseIds(all));
        assertEquals(3, infoDao.countIncome(orgs, null, TransferClassOrder.ALL.getCode(), null, null, null));
        // Each course line has payPrice 200, studentPayPrice 50 and preferential 50, and the
        // report gives 300 as its standard price.
        assertEquals(Long.valueOf(300), all.get(0).getStandarPayPrice());
        // Restricting to normal orders and course 502 leaves only p1's second line. p2 is a
        // transfer order and has no 502 line.
        assertEquals(Arrays.asList(p1), purchaseIds(infoDao.listIncome(orgs, null,
                TransferClassOrder.NORMAL_ORDER.getCode(), Collections.singleton(502L), null, null, null)));
        // A second id collection that matches none of the saved rows makes the count 0.
        assertEquals(0, infoDao.countIncome(orgs, Collections.singleton(orgId + 1), TransferClassOrder.ALL.getCode(),
                null, null, null));
        PageDto page = new PageDto();
        page.setPageSize(1);
        page.setPageNum(2);
        // Page 2 with page size 1 is the second row of [p2, p1, p1], so the result is [p1].
        assertEquals(Arrays.asList(p1), purchaseIds(infoDao.listIncome(orgs, null, TransferClassOrder.ALL.getCode(),
                null, null, null, page)));

        // Only the recharge order matches, even though it has no course line.
        List<PurchaseDetailDto> recharges = infoDao.listRechargeIncome(orgs, null,
                TransferClassOrder.RECHARGE_ORDER.getCode(), null, null, null, null);
        assertEquals(Arrays.asList(recharge), purchaseIds(recharges));
        // The pay price comes from the order's totalPrices of 1000. orgCourseId is 0 because no
        // course line is joined.
        assertEquals(Long.valueOf(1000), recharges.get(0).getPayPrice());
        assertEquals(Long.valueOf(0), recharges.get(0).getOrgCourseId());
    }

    @Test
    void feeSyncTakesOnlySignupsWhoseSmsIsSentAndFeeNotSynced() {
        long orgId = ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
        // The pay and update times are set one day after the epoch, so these rows are far older
        // than any real data.
        Date old = new Date(86400000L);
        OrgSignupInfo ready = info(orgId, TransferClassOrder.NORMAL_ORDER, 1, old, 1, 0);
        OrgSignupInfo synced = info(orgId, TransferClassOrder.NORMAL_ORDER, 1, old, 1, 1);
        OrgSignupInfo noSms = info(orgId, TransferClassOrder.NORMAL_ORDER, 1, old, 0, 0);
        try {
            // The query takes no org id, so it can see rows from any org. The test only checks
            // that its own rows are in or out of the result.
            List<Long> ids = infoDao.listFeeSignupBySmsSend(1000).stream().map(OrgSignupInfo::getId)
                    .collect(Collectors.toList());
            assertTrue(ids.contains(ready.getId()));
            // The already-synced row (syncFee 1) and the row with no SMS sent (smsSend 0) must
            // both be left out.
            assertTrue(!ids.contains(synced.getId()) && !ids.contains(noSms.getId()));
        } finally {
            // The rows are deleted even when an assertion fails, because a leftover ready row
            // would show up in every later call of this org-free query.
            infoDao.delByIds(Arrays.asList(ready.getId(), synced.getId(), noSms.getId()));
        }
    }

    private OrgSignupInfo info(long orgId, TransferClassOrder order, int purchaseStatus, Date time, int smsSend,
            int syncFee) {
        OrgSignupInfo info = new OrgSignupInfo();
        info.setOrgId(orgId);
        // The random purchase id lies between 1e12 and 9e12, so it stays distinct from org and
        // course ids.
        info.setSignupPurchaseId(ThreadLocalRandom.current().nextLong(1_000_000_000_000L, 9_000_000_000_000L));
        info.setOrderType(order.getCode());
        info.setPurchaseStatus(purchaseStatus);
        info.setTotalPrices(1000L);
        info.setPayTime(time);
        info.setUpdateTime(time);
        info.setSmsSend(smsSend);
        info.setSyncFee(syncFee);
        infoDao.save(info);
        return info;
    }

    private void course(long orgId, long purchaseId, long courseId) {
        OrgSignupCourse course = new OrgSignupCourse();
        course.setOrgId(orgId);
        course.setSignupPurchaseId(purchaseId);
        course.setOrgCourseId(courseId);
        // Every course line gets the same prices, so the expected 300 does not depend on which
        // line comes first.
        course.setPayPrice(200L);
        course.setStudentPayPrice(50L);
        course.setPreferential(50);
        course.setIsDel(0);
        courseDao.save(course);
    }

    /**
     * Extracts the purchase id of each row so the tests can compare both the order and the
     * duplicates of the rows.
     */
    private static List<Long> purchaseIds(List<PurchaseDetailDto> rows) {
        return rows.stream().map(PurchaseDetailDto::getSignupPurchaseId).collect(Collectors.toList());
    }
}
