/*
 * Fetches one organization's kefu rule by filtering on orgId and returning the single matching row
 * through the base class.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.TXKefuRuleDao;
import com.ixtavan.tianxiao.dal.org.po.TXKefuRule;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class TXKefuRuleDaoImpl extends JdbcTemplateDaoSupport<TXKefuRule> implements TXKefuRuleDao {

    public TXKefuRuleDaoImpl() {
        // Supplies the entity class that the generic base uses for this DAO.
        super(TXKefuRule.class);
    }

    @Override
    public TXKefuRule getByOrgId(Integer orgId) {
        SingleSqlBuilder<TXKefuRule> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        return uniqueResult(builder);
    }
}
