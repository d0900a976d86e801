/*
 * Inserts finance account rows with plain SQL through JdbcTemplate, then reads them back through
 * the DAO: one account's balance and the income per org. The random org id keeps these rows apart
 * from rows left by other runs, because nothing is deleted afterwards.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavan.tianxiao.dal.org.dao.OrgFinanceAccountDao;
import com.ixtavan.tianxiao.dal.org.po.OrgFinanceAccount;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OrgFinanceAccountDaoImplTest {

    @Autowired
    private OrgFinanceAccountDao dao;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void accountsAreReadPerOrg() {
        long org = ThreadLocalRandom.current().nextLong(1_000_000_000L, 2_000_000_000L);
        account(org, 12.5, 100.25);
        account(org + 1, 0, 7);

        // The field names passed after the org id choose what is read. The balance saved as 12.5
        // comes back.
        OrgFinanceAccount found = dao.getByOrgId(org, "orgId", "balance");
        assertEquals(12.5, found.getBalance());

        Map<Long, Double> expected = new HashMap<>();
        expected.put(org, 100.25);
        expected.put(org + 1, 7.0);
        // org + 2 has no row and so is absent from the map. The values are the income column, not
        // the balance.
        assertEquals(expected, dao.getcashPurchaseSum(Arrays.asList(org, org + 1, org + 2)));
    }

    private void account(long orgId, double balance, double income) {
        jdbcTemplate.update("insert into yunying.org_finance_account (org_id, org_name, balance, income) values (?, ?, ?, ?)",
                orgId, "org", balance, income);
    }
}
