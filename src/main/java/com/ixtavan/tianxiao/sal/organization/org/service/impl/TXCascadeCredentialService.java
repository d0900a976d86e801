/*
 * Declares a lookup of one cascade credential record by mobile number.
 */
package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.dal.org.po.TXCascadeCredential;

public interface TXCascadeCredentialService {
    public TXCascadeCredential getByMobile(String mobile);
}
