/*
 * Resolves names and avatars for an org's accounts and lists the orgs that have accounts. Staff
 * accounts resolve through their cascade credentials, while account 0 resolves to the org's
 * contact name. getAccountName goes through getAccountNameMap, so both follow the same lookup
 * rules.
 */
package com.ixtavan.tianxiao.sal.common.impl;

import com.google.common.collect.ImmutableMap;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.TXAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeCredentialDao;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.TXAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeCredential;
import com.ixtavan.tianxiao.sal.common.api.AccountApiService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The accounts of an org: the main account (account id 0), named by the org's contact, and its staff (cascade)
 * accounts, named by their credentials.
 */
@Service
public class AccountApiServiceImpl implements AccountApiService {

    @Autowired
    private TXCascadeCredentialDao cascadeCredentialDao;
    @Autowired
    private OrgInfoDao orgInfoDao;
    @Autowired
    private TXAccountDao txAccountDao;

    /** The avatar of the staff account's credential, or null. */
    @Override
    public String getCascadeAvatar(int account) {
        // Uses the batch lookup with one id; an account without a credential gives null.
        TXCascadeCredential credential = cascadeCredentialDao.getTxCascadeNameAndAvatar(Collections.singleton(account))
            .get(account);
        return credential == null ? null : credential.getAvatar();
    }

    /** The orgs that have a tianxiao account (not deleted). */
    @Override
    public List<Integer> getAllTxOrgIds() {
        // A set collects the org ids, so an org with several accounts appears once; the list order
        // is unspecified.
        Set<Integer> orgIds = new HashSet<>();
        // The condition keeps accounts with isdel 0 and loads only the orgId column.
        for (TXAccount account : txAccountDao.queryByCondition(ImmutableMap.<String, Object> of("isdel", 0), null,
            "orgId")) {
            orgIds.add(account.getOrgId());
        }
        return new ArrayList<>(orgIds);
    }

    /** Null for an unknown account. */
    @Override
    public String getAccountName(Long orgId, Long account) {
        if (account == null) {
            return null;
        }
        // The id is narrowed to int for the lookup, but the result map is keyed by Long, so
        // get(account) still matches.
        return getAccountNameMap(orgId, Collections.singleton(account.intValue())).get(account);
    }

    @Override
    public Map<Long, String> getAccountNameMap(Long orgId, Collection<Integer> accounts) {
        Map<Long, String> result = new HashMap<>();
        if (accounts == null || accounts.isEmpty()) {
            return result;
        }
        // Staff names come first. Account 0 is then set from the org contact, overwriting any
        // credential name, but only when orgId is given and the org is found.
        result.putAll(cascadeCredentialDao.getTxCascadCredentialNameByCascdeIds(accounts));
        if (accounts.contains(0) && orgId != null) {
            OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgId.intValue(), "orgId", "contacts");
            if (orgInfo != null) {
                result.put(0L, orgInfo.getContacts());
            }
        }
        return result;
    }
}
