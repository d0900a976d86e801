package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.constant.TXAccountStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgSubAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXAccountDao;
import com.ixtavan.tianxiao.dal.org.po.OrgSubAccount;
import com.ixtavan.tianxiao.dal.org.po.TXAccount;
import com.ixtavan.tianxiao.sal.organization.org.service.TXAccountService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The tianxiao service accounts. A slave campus has no account of its own: it is served by its master's.
 */
@Service
public class TXAccountServiceImpl implements TXAccountService {

    @Autowired
    private TXAccountDao txAccountDao;
    @Autowired
    private OrgSubAccountDao orgSubAccountDao;

    /** Whether the org is served by a valid account whose service period has not ended. */
    @Override
    public boolean orgAccessValid(Integer orgId) {
        TXAccount account = getTXAccountByOrgId(orgId);
        return account != null && (account.getEndTime() == null || account.getEndTime().after(new Date()));
    }

    /** The org's own valid account, or null. */
    @Override
    public TXAccount getByOrgId(Integer orgId, String... orderBy) {
        return txAccountDao.getByOrgId(orgId, TXAccountStatus.VALID.getCode());
    }

    /** The org's own account whatever its status, or null. */
    @Override
    @Deprecated
    public TXAccount getByOrgIdIgnoreStatus(Integer orgId, String... orderBy) {
        return txAccountDao.getByOrgId(orgId, null);
    }

    @Override
    public TXAccount getByIdAndOrgId(Integer id, Integer orgId) {
        return first(condition("id", id, "orgId", orgId));
    }

    @Override
    public TXAccount getByOrgNumber(Integer orgNumber) {
        return first(condition("orgNumber", orgNumber, "status", TXAccountStatus.VALID.getCode()));
    }

    /** The valid account serving the org: its own, or for a slave campus its master's. */
    @Override
    public TXAccount getTXAccountByOrgId(Integer orgId, String... orderBy) {
        TXAccount account = getByOrgId(orgId);
        if (account == null) {
            OrgSubAccount subAccount = orgSubAccountDao.getByOrgId(orgId);
            if (subAccount != null && subAccount.getPid() != null && subAccount.getPid() > 0) {
                account = getByOrgId(subAccount.getPid());
            }
        }
        return account;
    }

    /** The SMS gate of the account serving the org; 0 when none is set. */
    @Override
    public Integer getTxAccountSmsGate(Integer orgId) {
        TXAccount account = getTXAccountByOrgId(orgId);
        return account == null || account.getSmsGate() == null ? 0 : account.getSmsGate();
    }

    @Override
    public void saveTXAccount(TXAccount tx) {
        Date now = new Date();
        if (tx.getCreateTime() == null) {
            tx.setCreateTime(now);
        }
        if (tx.getIsdel() == null) {
            tx.setIsdel(DeleteStatus.NORMAL.getValue());
        }
        tx.setUpdateTime(now);
        txAccountDao.saveOrUpdate(tx);
    }

    @Override
    public TXAccount getByMobile(String mobile) {
        return first(condition("mobile", mobile));
    }

    @Override
    public TXAccount getById(Long orgId) {
        return orgId == null ? null : txAccountDao.getById(orgId.intValue());
    }

    /** Org ids of all undeleted accounts. */
    @Override
    public List<Long> getAllTxAccountOrgId() {
        List<Long> orgIds = new ArrayList<>();
        for (TXAccount account : txAccountDao.queryByCondition(condition(), null, "orgId")) {
            if (account.getOrgId() != null) {
                orgIds.add(account.getOrgId().longValue());
            }
        }
        return orgIds;
    }

    /** Undeleted rows with these property values (pairs of name and value). */
    private static Map<String, Object> condition(Object... pairs) {
        Map<String, Object> condition = new HashMap<>();
        condition.put("isdel", DeleteStatus.NORMAL.getValue());
        for (int i = 0; i < pairs.length; i += 2) {
            condition.put((String) pairs[i], pairs[i + 1]);
        }
        return condition;
    }

    private TXAccount first(Map<String, Object> condition) {
        if (condition.containsValue(null)) {
            return null;
        }
        List<TXAccount> accounts = txAccountDao.queryByCondition(condition, null);
        return accounts.isEmpty() ? null : accounts.get(0);
    }
}
