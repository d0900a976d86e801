/*
 * Saves an org account and two org-info rows, then checks the lookups that combine or filter them.
 * One info row belongs to the account's id. The other sits 100,000 ids higher, shares the contact
 * name and has no extension, so each query must tell the two apart.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgBaseInfoDto;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/** OrgInfoDaoImpl's hand-written SQL against the org_info / org_account columns. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OrgInfoDaoImplTest {

    @Autowired
    private OrgInfoDao orgInfoDao;
    @Autowired
    private OrgAccountDao orgAccountDao;

    @Test
    void baseInfoJoinsAccountAndNames() {
        // The random number keys the account and makes the short names, contacts and extensions
        // unique to this run.
        int number = ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
        OrgAccount account = new OrgAccount();
        account.setNumber(number);
        account.setMobile("135" + number);
        account.setCountryCode("+86");
        orgAccountDao.save(account);
        // This info row's org id is the saved account's id, so `getBaseInfo` can join the two.
        OrgInfo info = info(account.getId(), "campus" + number, "contact" + number, "ext" + number);
        // The decoy: a different org id and short name, the same contacts, and a null extension.
        info(account.getId() + 100_000, "other" + number, "contact" + number, null);

        // Account fields (number, country code) and info fields (short name) come back together in
        // one DTO for the account id.
        OrgBaseInfoDto dto = orgInfoDao.getBaseInfo(account.getId());
        assertEquals(Integer.valueOf(number), dto.getNumber());
        assertEquals("campus" + number, dto.getShortName());
        assertEquals("+86", dto.getCountryCode());

        // Both org ids are asked for, but the expected map has only the first, so the org whose
        // extension is null gets no entry.
        assertEquals(Collections.singletonMap((long) info.getOrgId(), "ext" + number),
                orgInfoDao.getExtentionsByOrgIds(Arrays.asList((long) info.getOrgId(), info.getOrgId() + 100_000L)));
        // Both orgs match the contacts, but only the first matches the short name as well, so both
        // must match.
        assertEquals(Collections.singletonList(info.getOrgId()), orgInfoDao.getOrgIdsByName(
                Arrays.asList(info.getOrgId(), info.getOrgId() + 100_000), "campus" + number, "contact" + number));
        assertEquals("campus" + number, orgInfoDao.getOrgShortNameByOrgId(info.getOrgId()));
    }

    private OrgInfo info(int orgId, String shortName, String contacts, String extension) {
        OrgInfo info = new OrgInfo();
        info.setOrgId(orgId);
        info.setShortName(shortName);
        info.setContacts(contacts);
        info.setExtension(extension);
        orgInfoDao.save(info);
        return info;
    }
}
