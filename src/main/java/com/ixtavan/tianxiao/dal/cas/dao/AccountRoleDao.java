/*
 * Data-access contract for account-role rows: lists the roles held by an account and sets the
 * status of one row by its id.
 */
package com.ixtavan.tianxiao.dal.cas.dao;

import com.ixtavan.tianxiao.dal.cas.po.AccountRole;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface AccountRoleDao extends CommonDao<AccountRole> {

    public List<AccountRole> getRolesByAccountId(Integer accountId);

    void updateAccountRoleStatus(Integer id, Integer status);

}
