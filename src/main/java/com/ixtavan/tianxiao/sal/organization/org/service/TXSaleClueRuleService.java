/*
 * Declares reads of sale clue rules for one org id or many, and a save.
 */
package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.dal.org.po.TXSaleClueRule;

import java.util.Collection;
import java.util.Map;

public interface TXSaleClueRuleService {
    public TXSaleClueRule getByOrgId(Integer orgId);

    /**
     * Returns rules keyed by Integer org id.
     */
    public Map<Integer,TXSaleClueRule> queryByIds(Collection<Integer> orgIds);

    /**
     * 修改转出转入规则接口
     * @param txSaleClueRule
     */
    void saveTXSaleClueRule(TXSaleClueRule txSaleClueRule);
}
