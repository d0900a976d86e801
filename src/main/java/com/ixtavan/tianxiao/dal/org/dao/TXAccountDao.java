package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.TXAccount;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;

/**
 * The tianxiao service accounts of the orgs (undeleted rows only).
 */
public interface TXAccountDao extends CommonDao<TXAccount> {

    /** The org's account with this status (null = any), or null. */
    TXAccount getByOrgId(Integer orgId, Integer status);

    /** Accounts whose version is one of vipLevels, with this status and account type. */
    List<TXAccount> getTXAccountByLevelStatusType(Collection<Integer> vipLevels, Integer status, Integer accountType);
}
