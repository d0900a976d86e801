/*
 * Integration tests that save daily finance and signup statistic rows through the Spring-wired
 * DAOs, then check the sums, single-row lookups and filtered lists read back. Each test picks a
 * random organization id so it reads only its own rows from the shared database. Nothing is
 * deleted afterwards.
 */
package com.ixtavan.tianxiao.dal.statistic.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ixtavan.tianxiao.dal.statistic.dao.TxFinanceRecordDayDao;
import com.ixtavan.tianxiao.dal.statistic.dao.TxSignupRecordDayDao;
import com.ixtavan.tianxiao.dal.statistic.po.TxFinanceRecordDay;
import com.ixtavan.tianxiao.dal.statistic.po.TxSignupRecordDay;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * TxFinanceRecordDayDaoImpl and TxSignupRecordDayDaoImpl.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class RecordDayDaoImplTest {

    @Autowired
    private TxFinanceRecordDayDao financeDao;
    @Autowired
    private TxSignupRecordDayDao signupDao;

    @Test
    void financeIncomeCountsIncomeRowsOfTheDays() {
        int orgId = ThreadLocalRandom.current().nextInt(100_000_000, 900_000_000);
        Date today = DateUtil.getCurrentDate();
        Date yesterday = DateUtil.addDay(today, -1);
        finance(orgId, new Date(), 1, 1, 10.5);
        finance(orgId, yesterday, 1, 1, 20.0);
        finance(orgId, new Date(), 2, 2, 7.0);

        // Only the 10.5 row counts here: the 20.0 row is from yesterday and falls outside the
        // window, and the 7.0 row has opType 2.
        assertEquals(10.5, financeDao.getIncome((long) orgId, today, DateUtil.getDayDiff(1)), 0.001);
        // With both bounds null every day counts: 10.5 + 20.0 = 30.5. The opType 2 row is still
        // left out.
        assertEquals(30.5, financeDao.getIncome((long) orgId, null, null), 0.001);
        assertEquals(0.0, financeDao.getIncome((long) orgId + 1, null, null), 0.001);
        // From yesterday with no end, both type-1 rows are summed into 30.5, keyed by the org id.
        assertEquals(30.5, financeDao.queryByOrgIds(Collections.singletonList(orgId), yesterday, null).get(orgId), 0.001);
        TxFinanceRecordDay row = financeDao.getByDayType((long) orgId, DateUtil.getStrByDate(yesterday), 1, 1);
        assertEquals(20.0, row.getOpPrice(), 0.001);
        assertNull(financeDao.getByDayType((long) orgId, DateUtil.getStrByDate(yesterday), 1, 2));
    }

    @Test
    void signupStatisticsOfTheOrgsInTheWindow() {
        long orgId = ThreadLocalRandom.current().nextInt(100_000_000, 900_000_000);
        Date today = DateUtil.getCurrentDate();
        signup(orgId, today, 1);
        signup(orgId, today, 2);
        signup(orgId, DateUtil.addDay(today, -10), 1);

        // Rows from 10 days ago fall before the window, and the opTo 2 row is filtered out by the
        // 1. That leaves one row, read with the listed property names.
        List<TxSignupRecordDay> rows = signupDao.getTxSignupStatistics(Collections.singleton(orgId), 1,
                DateUtil.addDay(today, -1), DateUtil.getEndOfDay(today), "orgId", "opPrice", "opCount", "opTo");
        assertEquals(1, rows.size());
        assertEquals(Integer.valueOf(1), rows.get(0).getOpTo());
        // Null filter and bounds return all three rows saved for the org.
        assertEquals(3, signupDao.getTxSignupStatistics(Collections.singleton(orgId), null, null, null).size());
        // getListByDate takes the org id as an int and returns both rows stamped today.
        assertEquals(2, signupDao.getListByDate((int) orgId, new Date()).size());
    }

    /**
     * Builds one finance row for the given day, type, target and price and saves it.
     */
    private void finance(int orgId, Date day, int opType, int opTo, double price) {
        TxFinanceRecordDay row = new TxFinanceRecordDay();
        row.setOrgId((long) orgId);
        row.setMdate(day);
        row.setOpType(opType);
        row.setOpTo(opTo);
        row.setOpPrice(price);
        financeDao.save(row);
    }

    /**
     * Every signup row gets opType 1 and price 1.5, so only the day and opTo vary.
     */
    private void signup(long orgId, Date day, int opTo) {
        TxSignupRecordDay row = new TxSignupRecordDay();
        row.setOrgId(orgId);
        row.setMdate(day);
        row.setOpType(1);
        row.setOpTo(opTo);
        row.setOpPrice(1.5);
        signupDao.save(row);
    }
}
