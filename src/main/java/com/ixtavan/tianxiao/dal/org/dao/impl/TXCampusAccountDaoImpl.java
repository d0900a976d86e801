/*
 * Lists every campus account belonging to one organization by filtering on orgId and returning all
 * matching rows as a list, not a single record.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.TXCampusAccountDao;
import com.ixtavan.tianxiao.dal.org.po.TXCampusAccount;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class TXCampusAccountDaoImpl extends JdbcTemplateDaoSupport<TXCampusAccount> implements TXCampusAccountDao {

    public TXCampusAccountDaoImpl() {
        // Gives the generic base the entity class it builds queries for.
        super(TXCampusAccount.class);
    }

    @Override
    public List<TXCampusAccount> getByOrgId(Integer orgId) {
        SingleSqlBuilder<TXCampusAccount> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        // Unlike the unique lookups in sibling DAOs, queryList keeps every matching row, so
        // several accounts per organization are expected.
        return queryList(builder);
    }
}
