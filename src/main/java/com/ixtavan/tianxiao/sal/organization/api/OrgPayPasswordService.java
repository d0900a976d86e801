/*
 * Reads, adds and updates an org's pay password record, looked up by org id.
 */
package com.ixtavan.tianxiao.sal.organization.api;

import com.ixtavan.tianxiao.dal.org.po.OrgPayPassword;

/**
 * The pay passwords of the orgs.
 */
public interface OrgPayPasswordService {

    OrgPayPassword getOrgPayPwdByOrgId(Integer orgId);

    void addOrgPayPwd(OrgPayPassword opp);

    void updateOrgPayPwd(OrgPayPassword opp);
}
