/*
 * Fetches sale clue rules by org: the newest rule for one org, or every rule for several orgs.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.TXSaleClueRuleDao;
import com.ixtavan.tianxiao.dal.org.po.TXSaleClueRule;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Repository;

@Repository
public class TXSaleClueRuleDaoImpl extends JdbcTemplateDaoSupport<TXSaleClueRule> implements TXSaleClueRuleDao {

    public TXSaleClueRuleDaoImpl() {
        super(TXSaleClueRule.class);
    }

    /**
     * A null orgId returns null. Descending id with a one-row limit picks the newest rule when an
     * org has several.
     */
    @Override
    public TXSaleClueRule getByOrgId(Integer orgId) {
        if (orgId == null) {
            return null;
        }
        SingleSqlBuilder<TXSaleClueRule> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    /**
     * Returns all rules of the orgs in ascending id, which can include several per org. An empty
     * collection skips the query.
     */
    @Override
    public List<TXSaleClueRule> getByOrgIds(Collection<Integer> orgIds) {
        if (CollectionUtils.isEmpty(orgIds)) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<TXSaleClueRule> builder = createSqlBuilder();
        builder.in("orgId", orgIds);
        builder.asc("id");
        return queryList(builder);
    }
}
