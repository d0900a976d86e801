/*
 * Declares account lookup by user name and a status update keyed by account number, beyond the
 * shared CommonDao operations.
 */
package com.ixtavan.tianxiao.dal.cas.dao;

import com.ixtavan.tianxiao.dal.cas.po.Account;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface AccountDao extends CommonDao<Account> {

	Account getByName(String userName);

	void updateAccountStatus(String accountNumber, Integer status);
}
