/*
 * Declares lookups of sale clue rules, either for one org id or for a whole collection of org ids
 * in a single call.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.TXSaleClueRule;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;

public interface TXSaleClueRuleDao extends CommonDao<TXSaleClueRule> {

    /** The org's rule (the newest row), or null. */
    TXSaleClueRule getByOrgId(Integer orgId);

    List<TXSaleClueRule> getByOrgIds(Collection<Integer> orgIds);
}
