/*
 * Fetches the common rule record of a single organization by an orgId equality filter and a
 * unique-result query on the base class.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.TXCommonRuleDao;
import com.ixtavan.tianxiao.dal.org.po.TXCommonRule;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class TXCommonRuleDaoImpl extends JdbcTemplateDaoSupport<TXCommonRule> implements TXCommonRuleDao {

    public TXCommonRuleDaoImpl() {
        // Passes the entity class so the base knows which type its queries return.
        super(TXCommonRule.class);
    }

    @Override
    public TXCommonRule getByOrgId(Integer orgId) {
        SingleSqlBuilder<TXCommonRule> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        return uniqueResult(builder);
    }

}
