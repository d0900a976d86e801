/*
 * Declares a read by org id and a save of an org's TXKefuRule record.
 */
package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.dal.org.po.TXKefuRule;

public interface TXKefuRuleService {
    public TXKefuRule getByOrgId(Integer orgId);

    /**
     * 保存到数据库
     * @param txKefuRule
     */
    void saveTXKefuRule(TXKefuRule txKefuRule);
}
