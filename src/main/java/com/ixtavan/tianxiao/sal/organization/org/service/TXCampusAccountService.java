/*
 * Declares one lookup that returns all campus accounts of an org as a list.
 */
package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.dal.org.po.TXCampusAccount;

import java.util.List;

public interface TXCampusAccountService {
    List<TXCampusAccount> getByOrgId(Integer orgId);
}
