/*
 * Declares a lookup of cascade account records by a credential's integer id.
 */
package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;

import java.util.List;

public interface TXCascadeAccountService {
    public List<TXCascadeAccount> getByCredentialId(Integer id);
}
