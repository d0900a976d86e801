/*
 * Integration tests for the withdrawal and finance-entry listings. The withdrawal test saves one
 * row per status with create times spaced by status, then checks that in-progress listing and
 * paged full listing return the expected statuses newest first. The finance test saves three
 * entries and filters them by operation type, money range and purchase-id key. Random organisation
 * ids keep each run's rows apart.
 */
package com.ixtavan.tianxiao.dal.finance.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavan.tianxiao.dal.finance.dao.CwDrawcashPurchaseDao;
import com.ixtavan.tianxiao.dal.finance.dao.TxFinanceInfoDao;
import com.ixtavan.tianxiao.dal.finance.po.CWDrawcashPurchase;
import com.ixtavan.tianxiao.dal.finance.po.TxxFinanceInfo;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The list rules of CwDrawcashPurchaseDaoImpl and TxFinanceInfoDaoImpl.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class FinanceListDaoImplTest {

    @Autowired
    private CwDrawcashPurchaseDao drawcashDao;
    @Autowired
    private TxFinanceInfoDao financeInfoDao;

    @Test
    void withdrawalsInProgressLeaveOutDoneAndReturnedOnes() {
        long orgId = ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
        // Create times are offset by status seconds, so newer rows have higher statuses: 5 is
        // newest, 0 oldest.
        for (int status : new int[] {0, 1, 2, 3, 5}) {
            CWDrawcashPurchase drawcash = new CWDrawcashPurchase();
            drawcash.setOrgId(orgId);
            drawcash.setStatus(status);
            drawcash.setAmount(10.0);
            drawcash.setCreateTime(new Date(System.currentTimeMillis() + status * 1000L));
            drawcashDao.save(drawcash);
        }

        // Only statuses 0 and 1 count as in progress, listed newest first.
        assertEquals(Arrays.asList(1, 0), statuses(drawcashDao.listDrawcashing(orgId, null)));
        PageDto page = new PageDto();
        page.setPageSize(2);
        // With page size 2 the full listing gives the two newest, 5 and 3, and writes the total of
        // 5 into the passed page.
        assertEquals(Arrays.asList(5, 3), statuses(drawcashDao.listAll(orgId, page)));
        assertEquals(Integer.valueOf(5), page.getCount());
    }

    @Test
    void financeEntriesAreFilteredByTypeMoneyAndKey() {
        long orgId = ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
        Integer a = entry(orgId, 1, 50.0, "P100");
        Integer b = entry(orgId, 2, 150.0, "P200");
        Integer c = entry(orgId, 1, 500.0, "P300");

        TxxFinanceInfo filter = new TxxFinanceInfo();
        filter.setOrgId(orgId);
        filter.setOpTypes(Arrays.asList(1));
        // Type 1 matches a and c, with the later-saved c first.
        assertEquals(Arrays.asList(c, a), ids(financeInfoDao.list(filter, null, null)));
        filter.setStartBalance(10.0);
        filter.setEndBalance(100.0);
        // The range 10 to 100 keeps only a at 50; c at 500 falls outside.
        assertEquals(Arrays.asList(a), ids(financeInfoDao.list(filter, null, null)));

        TxxFinanceInfo byKey = new TxxFinanceInfo();
        byKey.setOrgId(orgId);
        // The partial key "P2" matches only b's purchase id "P200".
        assertEquals(Arrays.asList(b), ids(financeInfoDao.list(byKey, "P2", null)));
    }

    /**
     * Saves a finance entry and returns its generated id.
     */
    private Integer entry(long orgId, int opType, double money, String purchaseId) {
        TxxFinanceInfo info = new TxxFinanceInfo();
        info.setOrgId(orgId);
        info.setOpType(opType);
        info.setOpMoney(money);
        info.setPurchaseId(purchaseId);
        info.setOpInfo("signup");
        info.setCreateTime(new Date());
        financeInfoDao.save(info);
        return info.getId();
    }

    private static List<Integer> statuses(List<CWDrawcashPurchase> list) {
        return list.stream().map(CWDrawcashPurchase::getStatus).collect(Collectors.toList());
    }

    private static List<Integer> ids(List<TxxFinanceInfo> list) {
        return list.stream().map(TxxFinanceInfo::getId).collect(Collectors.toList());
    }
}
