/*
 * Looks up the pay-password record of one organization by building a single equality condition on
 * orgId and returning the one matching row through the base class's unique-result query.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgPayPasswordDao;
import com.ixtavan.tianxiao.dal.org.po.OrgPayPassword;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class OrgPayPasswordDaoImpl extends JdbcTemplateDaoSupport<OrgPayPassword> implements OrgPayPasswordDao {
    public OrgPayPasswordDaoImpl() {
        // Hands the entity class to the generic base, which is the only type information its
        // builders receive here.
        super(OrgPayPassword.class);
    }

    @Override
    public OrgPayPassword getPayPwdByOrgId(Integer orgId) {
        SingleSqlBuilder<OrgPayPassword> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        return uniqueResult(builder);
    }
}
