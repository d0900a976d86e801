package com.ixtavan.tianxiao.sal.organization.api;

import com.ixtavan.tianxiao.dal.org.po.OrgAccount;

import java.util.List;
import java.util.Map;

/**
 * The login accounts of the orgs (org_account).
 */
public interface OrgAccountService {

    OrgAccount getOrgAccountById(Integer orgId);

    /** The account of this mobile (the first one), or null. */
    OrgAccount getOrgAccountByMobile(String mobile);

    /** The account of this org number, or null; props: the properties to load (none: all). */
    OrgAccount getOrgAccountByNumber(Integer orgNumber, String... props);

    /** The accounts of the ids keyed by id. */
    Map<Integer, OrgAccount> getOrgAccountMap(List<Integer> orgIds);

    /** Stores the new password hash of the account. */
    void modifyPassword(Integer orgId, String passwordHash);
}
