/*
 * Exercises the SMS quota (buy and decrease) on TxSmsCountDao and the sent-SMS counts on TxSmsDao.
 * Each test works with random org and business ids, so earlier rows cannot change its numbers. The
 * quota test depends on its call order: each assertion reads the state left by the call before it.
 */
package com.ixtavan.tianxiao.dal.msg.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ixtavan.tianxiao.dal.msg.dao.TxSmsCountDao;
import com.ixtavan.tianxiao.dal.msg.dao.TxSmsDao;
import com.ixtavan.tianxiao.dal.msg.po.TxSms;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * SMS quotas and sent SMS counts.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TxSmsCountDaoImplTest {

    @Autowired
    private TxSmsCountDao countDao;
    @Autowired
    private TxSmsDao smsDao;

    /**
     * Ids in [1e9, 9e9) make a clash with another run unlikely.
     */
    private static long randomId() {
        return ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
    }

    @Test
    void quotaGrowsWithPurchasesAndNeverGoesBelowZero() {
        long orgId = randomId();
        // Decreasing with no quota row yet returns null instead of creating a row.
        assertNull(countDao.decreaseSmsCount(orgId));
        assertEquals(Integer.valueOf(5), countDao.buySmsCount(orgId, 5).getLeftCount());
        // A second purchase adds to the existing row: 5 + 3 gives a total of 8.
        assertEquals(Integer.valueOf(8), countDao.buySmsCount(orgId, 3).getTotalCount());
        assertEquals(Integer.valueOf(7), countDao.decreaseSmsCount(orgId).getLeftCount());
        // Asking for 10 when only 7 are left changes nothing and left stays 7. The quota never
        // goes below zero.
        assertEquals(Integer.valueOf(7), countDao.decreaseSmsCount(orgId, 10).getLeftCount());
        // Taking exactly the 7 that are left brings left down to 0.
        assertEquals(Integer.valueOf(0), countDao.decreaseSmsCount(orgId, 7).getLeftCount());
    }

    @Test
    void sentSmsAreCountedPerOrgAndBusiness() {
        long orgA = randomId();
        long orgB = randomId();
        // The remainder is below 1e9, so the cast to int cannot overflow.
        int businessId = (int) (randomId() % 1_000_000_000L);
        for (long orgId : new long[] {orgA, orgA, orgB}) {
            TxSms sms = new TxSms();
            sms.setOrgId(orgId);
            sms.setBusinessId(businessId);
            sms.setBusinessType(orgId == orgB ? 2 : 1);
            sms.setCreateTime(new Date());
            smsDao.save(sms);
        }
        Date now = new Date();
        // The window of ±60 s around now covers the rows just saved. orgA counts 2 rows and orgB
        // counts 1.
        Map<Long, Integer> counts = smsDao.getOrgTxSmsCount(new Date(now.getTime() - 60_000), new Date(now.getTime() + 60_000),
                Arrays.asList(orgA, orgB));
        assertEquals(Integer.valueOf(2), counts.get(orgA));
        assertEquals(Integer.valueOf(1), counts.get(orgB));
        assertEquals(Integer.valueOf(2), smsDao.getTxSmsTotal(businessId, null, 1, null, null));
    }
}
