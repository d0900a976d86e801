/*
 * Implements the account and role operations by passing each call to one of three DAOs that Spring
 * injects into fields, adding logic only in updateAccountRoleStatus. That method chains its
 * lookups: it finds the account by name, then the role by tag, then the account's role links, and
 * writes the new status onto each link whose role id matches.
 */
package com.ixtavan.tianxiao.sal.club.cas.impl;

import com.ixtavan.tianxiao.dal.cas.dao.AccountDao;
import com.ixtavan.tianxiao.dal.cas.dao.AccountRoleDao;
import com.ixtavan.tianxiao.dal.cas.dao.RoleDao;
import com.ixtavan.tianxiao.dal.cas.po.Account;
import com.ixtavan.tianxiao.dal.cas.po.AccountRole;
import com.ixtavan.tianxiao.dal.cas.po.Role;
import com.ixtavan.tianxiao.sal.club.cas.CasService;

import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class CasServiceImpl implements CasService {
  @Autowired
  private RoleDao roleDao;

  @Autowired
  private AccountRoleDao accountRoleDao;
  
  @Autowired
  private AccountDao accountDao;

  @Override
  public Role getRoleByTag(String tag) {
    return roleDao.getRoleByTag(tag);
  }

  @Override
  public void saveAccountRole(AccountRole ar) {
    accountRoleDao.save(ar);
  }

  @Override
  public void saveAllAccountRole(List<AccountRole> ars) {
    accountRoleDao.saveAll(ars);
  }

  @Override
  public Account getAccountByName(String name) {
    return accountDao.getByName(name);
  }

  @Override
  public void updateAccountStatus(String name, Integer status) {
    accountDao.updateAccountStatus(name, status);
  }

  /**
   * Returns quietly, with no error to the caller, when the account, the tag's role or the
   * account's role links are missing.
   */
  @Override
  public void updateAccountRoleStatus(String name, Integer status, String tag) {
    // The account is looked up first because its id is needed to fetch the role links.
    Account account = accountDao.getByName(name);
    if (account == null) {
      return;
    }
    Role role = roleDao.getRoleByTag(tag);
    if (role == null) {
      return;
    }
    // All of the account's links are loaded and then filtered in memory by role id.
    List<AccountRole> accountRoles = accountRoleDao.getRolesByAccountId(account.getId());
    if (CollectionUtils.isEmpty(accountRoles)) {
      return;
    }
    // Every link to the matching role is updated, so duplicate links for one account all get the
    // new status.
    for (AccountRole ar : accountRoles) {
      // Objects.equals compares by value and does not throw on null, so a link with a role id null
      // on only one side is skipped.
      if (Objects.equals(ar.getRoleId(), role.getId())) {
        accountRoleDao.updateAccountRoleStatus(ar.getId(), status);
      }
    }
  }

}
