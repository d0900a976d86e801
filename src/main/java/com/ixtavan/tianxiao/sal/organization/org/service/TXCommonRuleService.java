/*
 * Declares a read by org id and a save of an org's common rule.
 */
package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.dal.org.po.TXCommonRule;

public interface TXCommonRuleService {

    public TXCommonRule getByOrgId(Integer orgId);

    void saveTXCommonRule(TXCommonRule txCommonRule);
}
