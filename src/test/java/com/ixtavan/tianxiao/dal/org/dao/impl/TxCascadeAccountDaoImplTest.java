/*
 * Checks the cascade account DAO's search, paging and soft delete. Credentials are inserted with
 * plain SQL through `JdbcTemplate`, while accounts go through the DAO with the credential's id,
 * type, status and a chosen creation time. The search joins accounts to their credentials, so a
 * credential mobile can filter accounts, and its paging writes the size of the returned page back
 * onto the `PageDto`. Soft delete is checked by reading the row back after the DAO has hidden it.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.Rows;
import com.ixtavan.tianxiao.dal.org.constant.TXCascadeAccountStatus;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TxCascadeAccountDaoImplTest {

    @Autowired
    private TXCascadeAccountDao dao;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void searchJoinsCredentialsAndPages() {
        int org = ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
        String tag = String.valueOf(org);
        // Zhang is type 2, status 0; li is type 2, status 1; wang is type 3, status 0. Creation
        // times are 1000 s, 2000 s and 3000 s after the epoch.
        TXCascadeAccount zhang = account(org, credential("151" + tag, "zhang" + tag), 2, 0, new Date(1000_000L));
        account(org, credential("152" + tag, "li" + tag), 2, 1, new Date(2000_000L));
        account(org, credential("153" + tag, "wang" + tag), 3, 0, new Date(3000_000L));

        List<Integer> orgs = Collections.singletonList(org);
        // Filtering on zhang's credential mobile, so the credential table is joined in.
        assertEquals(1, dao.getByOrgIds(orgs, "151" + tag, null, null, null).size());
        assertEquals(2, dao.getByOrgIds(orgs, null, null, 2, null).size());
        // Type 2 with status 0 matches only zhang; without the status filter, both type-2 accounts
        // match.
        assertEquals(Integer.valueOf(1), dao.getCountByOrgIds(orgs, null, null, 2, 0));

        PageDto page = new PageDto();
        page.setPageNum(2);
        page.setPageSize(2);
        page.setCurPageCount(null); // no explicit offset: the offset comes from pageNum
        // Newest first, page 1 holds wang (3000 s) and li (2000 s). Page 2 holds only zhang.
        List<TXCascadeAccount> second = dao.getByOrgIds(orgs, null, null, null, page);
        assertEquals(1, second.size());
        assertEquals(zhang.getId(), second.get(0).getId()); // newest first: the oldest is on page 2
        // After the call the page records that 1 row was returned.
        assertEquals(Integer.valueOf(1), page.getCurPageCount());
        // An empty org list returns an empty list.
        assertTrue(dao.getByOrgIds(Collections.emptyList(), null, null, null, null).isEmpty());
    }

    @Test
    void softDeleteBumpsTheVersionAndHidesTheAccount() {
        int org = ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
        int credential = credential("150" + org, "n" + org);
        // Type 5 and the VALID status code, so the type and count lookups can find it before the
        // delete.
        TXCascadeAccount account = account(org, credential, 5, TXCascadeAccountStatus.VALID.getCode(), new Date());

        assertEquals(Integer.valueOf(5), dao.getAccountTypeById(account.getId().longValue()));
        assertEquals(account.getId(), dao.getByCredentialIdAndOrgId(org, credential).getId());
        assertEquals(Integer.valueOf(1), dao.getCountByOrgId(org));

        // A soft delete: the org count drops to 0 and the type list is empty, yet `getById` still
        // returns the row.
        dao.deleteById(account.getId());
        assertEquals(Integer.valueOf(0), dao.getCountByOrgId(org));
        TXCascadeAccount deleted = dao.getById(account.getId());
        assertEquals(Integer.valueOf(1), deleted.getIsdel());
        // The delete also raises the account version from its starting value to 1.
        assertEquals(Integer.valueOf(1), deleted.getAccountVersion());
        assertTrue(dao.listIdByAccountType(org, 5).isEmpty());
    }

    @Test
    void listedAccountsKeepTheTimeOfDay() {
        int org = ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
        // A fixed millisecond time, compared exactly after the round trip.
        Date created = new Date(1_500_000_000_000L);
        account(org, credential("154" + org, "t" + org), 2, 0, created);

        List<TXCascadeAccount> listed = dao.getByOrgIds(Collections.singletonList(org), null, null, null, null);
        // The listed time must match to the millisecond, so the list read must not cut the time
        // down to a date.
        assertEquals(created.getTime(), listed.get(0).getCreateTime().getTime());
    }

    /**
     * Inserts the credential row with plain SQL and returns its generated id as an int, for the
     * account to reference.
     */
    private int credential(String mobile, String name) {
        return (int) Rows.insert(jdbcTemplate, "insert into yunying.tx_cascade_credential (mobile, name) values (?, ?)",
                mobile, name);
    }

    private TXCascadeAccount account(int orgId, int credentialId, int type, int status, Date createTime) {
        TXCascadeAccount account = new TXCascadeAccount();
        account.setOrgId(orgId);
        account.setCredentialId(credentialId);
        account.setAccountType(type);
        account.setStatus(status);
        account.setTitle("t");
        account.setCreateTime(createTime);
        dao.save(account);
        return account;
    }
}
