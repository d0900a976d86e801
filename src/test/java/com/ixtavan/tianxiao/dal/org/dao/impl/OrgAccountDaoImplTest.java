/*
 * Saves org accounts with a random org number and mobile, then checks the DAO lookups in both
 * directions: number to id, id to number and id to account. It also checks filtering a given id
 * list by mobile and single reads by number or by mobile. Each saved account is reloaded through
 * getById so that the assertions compare stored values.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OrgAccountDaoImplTest {

    @Autowired
    private OrgAccountDao dao;

    @Test
    void numbersAndIdsMapBothWays() {
        // The upper bound 2e9 leaves room for number + 2 below Integer.MAX_VALUE.
        int number = ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
        OrgAccount a = account(number, "138" + number);
        OrgAccount b = account(number + 1, "139" + number);

        Map<Long, Long> idsByNumber = new HashMap<>();
        idsByNumber.put((long) number, a.getId().longValue());
        idsByNumber.put(number + 1L, b.getId().longValue());
        // number + 2 has no account, so the map leaves it out rather than mapping it to null.
        assertEquals(idsByNumber, dao.getOrgIdsByOrgNumbers(Arrays.asList((long) number, number + 1L, number + 2L)));
        assertEquals(a.getId().longValue(), dao.batchSearchOrgIds(Arrays.asList(number)).get(number));
        assertEquals(Integer.valueOf(number + 1), dao.getorgNumbersByOrgIds(Arrays.asList(b.getId().longValue()))
                .get(b.getId().longValue()));
        // The expected value is the account reloaded in account(), so the comparison is against
        // what the database holds.
        assertEquals(b, dao.listAllOrgAccountByIds(Arrays.asList(a.getId(), b.getId())).get(b.getId()));
        // An empty number list gives an empty map.
        assertTrue(dao.getOrgIdsByOrgNumbers(Collections.emptyList()).isEmpty());
    }

    @Test
    void mobileFilterKeepsOnlyMatchingOrgsOfTheList() {
        int number = ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
        OrgAccount a = account(number, "137" + number);
        OrgAccount b = account(number + 1, "136" + number);
        OrgAccount c = account(number + 2, "137" + number);

        // c has the same mobile but is not in the id list, and b's mobile differs, so only a is
        // kept.
        assertEquals(Collections.singletonList(a.getId()),
                dao.getIdsByOrgIdsAndMobile(Arrays.asList(a.getId(), b.getId()), "137" + number));
        assertEquals(c.getId(), dao.getAccountByNumber(number + 2, "id").getId());
        assertEquals(b.getId(), dao.getAccountByMobile("136" + number).getId());
    }

    private OrgAccount account(int number, String mobile) {
        OrgAccount account = new OrgAccount();
        account.setNumber(number);
        account.setMobile(mobile);
        dao.save(account);
        return dao.getById(account.getId());
    }
}
