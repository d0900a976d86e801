/*
 * Declares account and role operations: find a role by tag or an account by name, save
 * account-role links one at a time or as a list, and set account or account-role status by name.
 */
package com.ixtavan.tianxiao.sal.club.cas;

import com.ixtavan.tianxiao.dal.cas.po.Account;
import com.ixtavan.tianxiao.dal.cas.po.AccountRole;
import com.ixtavan.tianxiao.dal.cas.po.Role;

import java.util.List;

public interface CasService {

	Role getRoleByTag(String tag);

	void saveAccountRole(AccountRole ar);

	void saveAllAccountRole(List<AccountRole> ars);

	Account getAccountByName(String name);

	void updateAccountStatus(String name, Integer status);

	void updateAccountRoleStatus(String name, Integer status, String tag);

}
