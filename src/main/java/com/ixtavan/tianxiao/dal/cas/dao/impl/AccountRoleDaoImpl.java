/*
 * Reads the role links of a cas account and changes the status of one link by its id.
 */
package com.ixtavan.tianxiao.dal.cas.dao.impl;

import com.ixtavan.tianxiao.dal.cas.dao.AccountRoleDao;
import com.ixtavan.tianxiao.dal.cas.po.AccountRole;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class AccountRoleDaoImpl extends JdbcTemplateDaoSupport<AccountRole> implements AccountRoleDao {

    public AccountRoleDaoImpl() {
        super(AccountRole.class);
    }

    @Override
    public List<AccountRole> getRolesByAccountId(Integer accountId) {
        SingleSqlBuilder<AccountRole> builder = createSqlBuilder();
        // No status filter is applied, so paused or removed grants are returned too.
        builder.eq("accountId", accountId);
        return queryList(builder);
    }

    /**
     * Sets the status of one account-role link: its caller passes the link's id and the new status.
     */
    @Override
    public void updateAccountRoleStatus(Integer id, Integer status) {
        // Writes only the status column of the row with this id; the link's account, role and app
        // are left as they are.
        updateColumnValueById(id, "status", status);
    }
}
