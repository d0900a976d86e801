/*
 * Passes org account lookups to OrgAccountDao. It also turns a batch of accounts into a map keyed
 * by id and writes password changes as a partial update.
 */
package com.ixtavan.tianxiao.sal.organization.api.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.sal.organization.api.OrgAccountService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrgAccountServiceImpl implements OrgAccountService {

    @Autowired
    private OrgAccountDao orgAccountDao;

    @Override
    public OrgAccount getOrgAccountById(Integer orgId) {
        // A null id returns null without querying the DAO.
        return orgId == null ? null : orgAccountDao.getAccountById(orgId);
    }

    @Override
    public OrgAccount getOrgAccountByMobile(String mobile) {
        return orgAccountDao.getAccountByMobile(mobile);
    }

    @Override
    public OrgAccount getOrgAccountByNumber(Integer orgNumber, String... props) {
        return orgAccountDao.getAccountByNumber(orgNumber, props);
    }

    @Override
    public Map<Integer, OrgAccount> getOrgAccountMap(List<Integer> orgIds) {
        Map<Integer, OrgAccount> map = new HashMap<>();
        for (OrgAccount account : orgAccountDao.getOrgAccountByOrgIds(orgIds)) {
            // Ids the DAO does not return are absent from the map. A repeated id keeps the last
            // account returned.
            map.put(account.getId(), account);
        }
        return map;
    }

    @Override
    public void modifyPassword(Integer orgId, String passwordHash) {
        // Only "password" and "updateTime" are passed as the properties to write, so the other
        // fields of this new, otherwise empty object are not named in the update.
        OrgAccount account = new OrgAccount();
        account.setId(orgId);
        account.setPassword(passwordHash);
        account.setUpdateTime(new Date());
        orgAccountDao.update(account, "password", "updateTime");
    }
}
