/*
 * Reads org accounts by id or by number and org info in bulk, passing each request straight to a
 * DAO.
 */
package com.ixtavan.tianxiao.sal.common.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.sal.common.api.OrganizationInfoAPIService;

import java.util.Collection;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrganizationInfoAPIServiceImpl implements OrganizationInfoAPIService {

    @Autowired
    private OrgAccountDao orgAccountDao;
    @Autowired
    private OrgInfoDao orgInfoDao;

    @Override
    public OrgAccount findOrgAccountWithOrgId(Long orgId) {
        // A null id returns null without a query; the DAO takes an int, so the Long is narrowed
        // with intValue and values beyond the int range wrap.
        return orgId == null ? null : orgAccountDao.getAccountById(orgId.intValue());
    }

    @Override
    public OrgAccount findOrgAccountWithOrgNumber(Long orgNumber) {
        return orgNumber == null ? null : orgAccountDao.getAccountByNumber(orgNumber.intValue());
    }

    @Override
    public Map<Integer, OrgInfo> getOrgInfoMap(Collection<Integer> orgIds) {
        // The ids go to the DAO as given, with no null or empty check here.
        return orgInfoDao.getOrgInfoMap(orgIds);
    }
}
