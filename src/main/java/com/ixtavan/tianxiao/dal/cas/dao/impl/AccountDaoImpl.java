/*
 * Reads an account of the cas catalog by its name and writes an account's status; both operations
 * are keyed on the name column.
 */
package com.ixtavan.tianxiao.dal.cas.dao.impl;

import com.ixtavan.tianxiao.dal.cas.dao.AccountDao;
import com.ixtavan.tianxiao.dal.cas.po.Account;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class AccountDaoImpl extends JdbcTemplateDaoSupport<Account> implements AccountDao {

    public AccountDaoImpl() {
        super(Account.class);
    }

    @Override
    public Account getByName(String userName) {
        SingleSqlBuilder<Account> builder = createSqlBuilder();
        builder.eq("name", userName);
        return uniqueResult(builder);
    }

    /**
     * An org's account is named by the org's number, so the account number is matched against the name.
     */
    @Override
    public void updateAccountStatus(String accountNumber, Integer status) {
        // The name and the new status go into one map, and only status is named in the update
        // call; the name is what the account number is matched against.
        Map<String, Object> params = new HashMap<>();
        params.put("name", accountNumber);
        params.put("status", status);
        update(params, "status");
    }
}
