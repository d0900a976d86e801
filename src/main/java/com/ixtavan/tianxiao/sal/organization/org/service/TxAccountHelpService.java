/*
 * Declares staff-account helpers that find an account's role type in an organization and list
 * students for a cascade account by organization number.
 */
package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.dal.org.po.AccountRoleType;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;

import java.util.List;

public interface TxAccountHelpService {

    AccountRoleType findAccountRoleType(Long orgId, Integer cascadeId);

    /**
     * Takes orgNumber, while findAccountRoleType takes orgId.
     */
    List<OrgStudent> findMyStudents(Long cascadeId, Integer orgNumber);
}
