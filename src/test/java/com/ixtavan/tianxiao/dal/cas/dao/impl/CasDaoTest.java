/*
 * Integration tests that boot the full Spring context on a random port, save account, role and
 * account-role rows through their DAOs, and check lookups and status updates. Each test keys its
 * rows on a random UUID or a random id range, so rows from earlier runs, which are never deleted,
 * do not match. The assertions read ids back from the saved objects, so they depend on save
 * filling in the id.
 */
package com.ixtavan.tianxiao.dal.cas.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ixtavan.tianxiao.dal.cas.dao.AccountDao;
import com.ixtavan.tianxiao.dal.cas.dao.AccountRoleDao;
import com.ixtavan.tianxiao.dal.cas.dao.RoleDao;
import com.ixtavan.tianxiao.dal.cas.po.Account;
import com.ixtavan.tianxiao.dal.cas.po.AccountRole;
import com.ixtavan.tianxiao.dal.cas.po.Role;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CasDaoTest {

    @Autowired
    private AccountDao accountDao;
    @Autowired
    private RoleDao roleDao;
    @Autowired
    private AccountRoleDao accountRoleDao;

    @Test
    void accountIsFoundByNameAndItsStatusChanged() {
        String name = UUID.randomUUID().toString();
        Account account = new Account();
        account.setName(name);
        account.setStatus(0);
        accountDao.save(account);

        // The status is changed by account name, not by id, so the later lookup by the same name
        // must see the new value 2.
        accountDao.updateAccountStatus(name, 2);

        Account found = accountDao.getByName(name);
        assertEquals(account.getId(), found.getId());
        assertEquals(2, found.getStatus());
        // A name with one extra character is expected to find nothing, so getByName must match the
        // name exactly.
        assertNull(accountDao.getByName(name + "x"));
    }

    @Test
    void rolesOfAnAccountAreListedAndOneLinkChanged() {
        String tag = "yunying_jigou_club_" + UUID.randomUUID();
        Role role = new Role();
        role.setTag(tag);
        roleDao.save(role);
        // Account ids drawn from 100,000,000 to 199,999,999 keep this run's links apart from other
        // runs' links.
        int accountId = ThreadLocalRandom.current().nextInt(100_000_000, 200_000_000);
        AccountRole a = link(accountId, role.getId());
        // The second link points at role id plus one, which need not exist as a saved role; the
        // listing below still expects it, so getRolesByAccountId reads the link rows only.
        AccountRole b = link(accountId, role.getId() + 1);
        // A link for the neighbouring account id must not appear in the listing for accountId.
        link(accountId + 1, role.getId());

        assertEquals(role.getId(), roleDao.getRoleByTag(tag).getId());
        accountRoleDao.updateAccountRoleStatus(a.getId(), 1);

        List<AccountRole> roles = accountRoleDao.getRolesByAccountId(accountId);
        assertEquals(Arrays.asList(a.getId(), b.getId()),
                roles.stream().map(AccountRole::getId).sorted().collect(Collectors.toList()));
        // Sorting by id lines statuses up as a then b, since a was saved first: a was updated to 1
        // and b kept its 0.
        assertEquals(Arrays.asList(1, 0), roles.stream().sorted((x, y) -> x.getId() - y.getId())
                .map(AccountRole::getStatus).collect(Collectors.toList()));
    }

    /**
     * Saves a link with app id 1 and status 0, and returns the same object so callers can read its
     * generated id.
     */
    private AccountRole link(int accountId, int roleId) {
        AccountRole ar = new AccountRole();
        ar.setAccountId(accountId);
        ar.setRoleId(roleId);
        ar.setAppId(1);
        ar.setStatus(0);
        accountRoleDao.save(ar);
        return ar;
    }
}
