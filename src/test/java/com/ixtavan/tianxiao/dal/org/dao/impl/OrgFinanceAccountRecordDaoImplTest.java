/*
 * Inserts finance account records with plain SQL at times before now, then checks two reads. One
 * is the sum of withdrawn money for an org. The other is the record current at a given date, which
 * is the latest record at or before that date, or the latest record overall when the date is null.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ixtavan.tianxiao.dal.org.dao.OrgFinanceAccountRecordDao;

import java.sql.Timestamp;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OrgFinanceAccountRecordDaoImplTest {

    private static final long HOUR = 3600L * 1000;

    @Autowired
    private OrgFinanceAccountRecordDao dao;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void withdrawnMoneyAndTheRecordCurrentAtADate() {
        long org = ThreadLocalRandom.current().nextLong(1_000_000_000L, 2_000_000_000L);
        long now = System.currentTimeMillis();
        record(org, 4, 30, 70, now - 3 * HOUR);
        record(org, 4, 20, 50, now - 2 * HOUR);
        record(org, 3, 20, 50, now - HOUR);   // an application, not yet withdrawn
        record(org + 1, 4, 99, 1, now);

        // Only rows with op type 4 for this org are summed: 30 + 20 = 50. The type-3 row and the
        // other org's row are left out.
        assertEquals(50.0, dao.sumDrawcashMoney(org), 0.001);
        // An org with no records sums to 0, not null.
        assertEquals(0.0, dao.sumDrawcashMoney(org + 2), 0.001);

        // At now - 150 min, the records at -180 min and -120 min lie on either side. The earlier
        // one is current, and its balance is 70.
        assertEquals(70.0, dao.currentAccount(org, new Date(now - 150 * 60 * 1000)).getCurrBalance(), 0.001);
        // A null date picks the latest record, the type-3 one from an hour ago.
        assertEquals(Integer.valueOf(3), dao.currentAccount(org, null, "opType").getOpType());
        // A date before every record gives null.
        assertNull(dao.currentAccount(org, new Date(now - 4 * HOUR)));
    }

    private void record(long orgId, int opType, double opMoney, double currBalance, long time) {
        // Timestamp sends the create time with millisecond precision.
        jdbcTemplate.update("insert into yunying.org_finance_account_record (org_id, op_type, op_money, curr_balance, create_time)"
                + " values (?, ?, ?, ?, ?)", orgId, opType, opMoney, currBalance, new Timestamp(time));
    }
}
