/*
 * Integration tests across the org account services. Each test seeds rows for a random org id
 * through DAOs or services. It then checks how accounts, campuses, staff names and roles, the sale
 * clue and common rules, the org profile and a config switch are resolved. Campuses link by pid,
 * with 0 marking a master. Staff are a credential row holding the name and mobile plus a cascade
 * account row that points at it. orgId + 1 stands for a second org, and nothing is cleaned up, so
 * random ids keep runs apart.
 */
package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.dal.org.constant.CampusAccountType;
import com.ixtavan.tianxiao.dal.org.constant.OrgImgType;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgSubAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeCredentialDao;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgSubAccount;
import com.ixtavan.tianxiao.dal.org.po.TXAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeCredential;
import com.ixtavan.tianxiao.dal.org.po.TXCommonRule;
import com.ixtavan.tianxiao.dal.org.po.TXSaleClueRule;
import com.ixtavan.tianxiao.dal.pcAuthority.constant.RoleType;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgConfigService;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgInfoService;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgSubAccountService;
import com.ixtavan.tianxiao.sal.organization.org.service.TXAccountService;
import com.ixtavan.tianxiao.sal.organization.org.service.TXCommonRuleService;
import com.ixtavan.tianxiao.sal.organization.org.service.TXSaleClueRuleService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxAccountHelpService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxCascadeCredentialService;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OrgAccountServicesTest {

    @Autowired
    private TXAccountService txAccountService;
    @Autowired
    private OrgSubAccountService subAccountService;
    @Autowired
    private TxCascadeCredentialService credentialService;
    @Autowired
    private TxAccountHelpService helpService;
    @Autowired
    private TXSaleClueRuleService saleClueRuleService;
    @Autowired
    private TXCommonRuleService commonRuleService;
    @Autowired
    private OrgInfoService orgInfoService;
    @Autowired
    private OrgConfigService orgConfigService;
    @Autowired
    private TXAccountDao txAccountDao;
    @Autowired
    private OrgSubAccountDao subAccountDao;
    @Autowired
    private OrgInfoDao orgInfoDao;
    @Autowired
    private TXCascadeAccountDao cascadeAccountDao;
    @Autowired
    private TXCascadeCredentialDao credentialDao;

    @Test
    void aSlaveCampusIsServedByItsMastersAccount() {
        int master = randomOrg();
        campus(master, 0);
        // master + 1 is a campus whose pid points at master, and only master gets a TXAccount.
        campus(master + 1, master);
        TXAccount account = new TXAccount();
        account.setOrgId(master);
        account.setStatus(1);
        account.setIsdel(0);
        account.setSmsGate(3);
        account.setEndTime(new Date(System.currentTimeMillis() + 86_400_000L));
        txAccountDao.save(account);

        // getTXAccountByOrgId falls back to the master's account for the other campus. getByOrgId
        // looks only at the org's own row, so it returns null.
        assertEquals(account.getId(), txAccountService.getTXAccountByOrgId(master + 1).getId());
        assertNull(txAccountService.getByOrgId(master + 1));
        // The campus's SMS gate 3 also comes from the master's account.
        assertEquals(Integer.valueOf(3), txAccountService.getTxAccountSmsGate(master + 1));
        assertTrue(txAccountService.orgAccessValid(master + 1));
        // getAllOrgId from the non-master campus lists the master first, then the campus.
        assertEquals(Arrays.asList((long) master, master + 1L), subAccountService.getAllOrgId(master + 1L));
        assertTrue(subAccountService.isMasterAccount((long) master));
        assertFalse(subAccountService.isMasterAccount(master + 1L));
        // For that campus with a null cascade account id, the role resolves to
        // BRANCH_SCH_PRESIDENT.
        assertEquals(RoleType.BRANCH_SCH_PRESIDENT, helpService.findAccountRoleType(master + 1L, null).getRoleType());

        account.setEndTime(new Date(System.currentTimeMillis() - 1000L));
        // update writes only the named endTime field. An end time in the past makes the master's
        // access invalid.
        txAccountDao.update(account, "endTime");
        assertFalse(txAccountService.orgAccessValid(master));
    }

    @Test
    void staffNamesMobilesAndRolesFollowTheirAccounts() {
        int orgId = randomOrg();
        info(orgId, "Principal Wang");
        int director = staff(orgId, "Director Zhao", CampusAccountType.DIRECTOR.getCode());
        int employee = staff(orgId, "Teacher Qian", CampusAccountType.STAFF.getCode());

        // Staff are keyed by cascade account id, and key 0 holds the contact name from the org's
        // OrgInfo.
        Map<Long, String> names = credentialService.getByTxCasCadeIds((long) orgId);
        assertEquals("Principal Wang", names.get(0L));
        assertEquals("Teacher Qian", names.get((long) employee));
        assertTrue(helpService.findAccountRoleType((long) orgId, director).needDataAuthority());
        // A DIRECTOR account resolves to role CHARAGE and needs data authority.
        assertEquals(RoleType.CHARAGE, helpService.findAccountRoleType((long) orgId, director).getRoleType());

        // Mobiles are shown to staff by default.
        assertTrue(credentialService.isShowMobile((long) orgId, employee));
        TXCommonRule rule = commonRuleService.getByOrgId(orgId);
        rule.setStudentMobileRule(1);
        commonRuleService.saveTXCommonRule(rule);
        // With studentMobileRule set to 1, a staff account no longer sees mobiles. A null cascade
        // id, the org's own account, still does.
        assertFalse(credentialService.isShowMobile((long) orgId, employee));
        assertTrue(credentialService.isShowMobile((long) orgId, null));
    }

    @Test
    void anOrgWithoutSaleClueRuleGetsTheDefaultsUntilOneIsSaved() {
        int orgId = randomOrg();
        TXSaleClueRule rule = saleClueRuleService.getByOrgId(orgId);
        // The new random org has no saved rule, so getByOrgId returns defaults: a null id and
        // clueAllot 0.
        assertNull(rule.getId());
        assertEquals(Integer.valueOf(0), rule.getClueAllot());

        rule.setClueAllot(1);
        rule.setConsultSourceSort("3,7");
        saleClueRuleService.saveTXSaleClueRule(rule);
        assertEquals("3,7", saleClueRuleService.getByOrgId(orgId).getConsultSourceSort());
        // queryByIds fills in defaults for orgs without a row, so orgId + 1 maps to clueAllot 0
        // instead of being absent.
        Map<Integer, TXSaleClueRule> rules = saleClueRuleService.queryByIds(Arrays.asList(orgId, orgId + 1));
        assertEquals(Integer.valueOf(1), rules.get(orgId).getClueAllot());
        assertEquals(Integer.valueOf(0), rules.get(orgId + 1).getClueAllot());
    }

    @Test
    void orgCardNeedsAProfileAndOptimalIsAConfigSwitch() throws Exception {
        int orgId = randomOrg();
        // With no OrgInfo row, getOrgInfo throws BussinessException.
        assertThrows(BussinessException.class, () -> orgInfoService.getOrgInfo((long) orgId));
        info(orgId, "Contact Sun");
        assertEquals("Contact Sun", orgInfoService.getOrgInfo((long) orgId).getContacts());
        // No logo was set, so the ORG_LOGO type's default URL comes back.
        assertEquals(OrgImgType.ORG_LOGO.getDefaultUrl(), orgInfoService.getLogo(orgId));

        assertFalse(orgInfoService.isOptimal((long) orgId));
        orgConfigService.setOrgConfig(orgId, OrgInfoServiceImpl.OPTIMAL_CONFIG_KEY, true, "test", false);
        assertTrue(orgInfoService.isOptimal((long) orgId));
        orgConfigService.setOrgConfig(orgId, OrgInfoServiceImpl.OPTIMAL_CONFIG_KEY, false, "test", false);
        // With the last argument false, setting the switch to false leaves isOptimal true. Only
        // the call with true there makes false take effect.
        assertTrue(orgInfoService.isOptimal((long) orgId));
        orgConfigService.setOrgConfig(orgId, OrgInfoServiceImpl.OPTIMAL_CONFIG_KEY, false, "test", true);
        assertFalse(orgInfoService.isOptimal((long) orgId));
    }

    private static int randomOrg() {
        // The upper bound 2e9 leaves room under Integer.MAX_VALUE for the +1 second org without
        // overflow.
        return ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
    }

    private void campus(int orgId, int pid) {
        OrgSubAccount campus = new OrgSubAccount();
        campus.setOrgId(orgId);
        // pid 0 makes the campus a master; otherwise pid is the master's org id.
        campus.setPid(pid);
        subAccountService.addOrgSubAccount(campus);
    }

    private void info(int orgId, String contacts) {
        OrgInfo info = new OrgInfo();
        info.setOrgId(orgId);
        info.setName("Org " + orgId);
        info.setShortName("O" + orgId);
        info.setContacts(contacts);
        orgInfoDao.save(info);
    }

    private int staff(int orgId, String name, int accountType) {
        TXCascadeCredential credential = new TXCascadeCredential();
        // The mobile is "15" + orgId + accountType, so it differs for each org and type.
        credential.setMobile("15" + orgId + accountType);
        credential.setName(name);
        credentialDao.save(credential);
        TXCascadeAccount account = new TXCascadeAccount();
        account.setOrgId(orgId);
        account.setCredentialId(credential.getId());
        account.setAccountType(accountType);
        account.setStatus(0);
        account.setIsdel(0);
        cascadeAccountDao.save(account);
        // Returns the cascade account id, which the services use as the key for staff.
        return account.getId();
    }
}
