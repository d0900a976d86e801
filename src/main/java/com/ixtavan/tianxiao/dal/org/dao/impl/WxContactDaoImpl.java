/*
 * Looks up the WxContactInfo row of an org through the shared SQL builder. The other access comes
 * from the generic JdbcTemplateDaoSupport methods this repository inherits.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.WxContactDao;
import com.ixtavan.tianxiao.dal.org.po.WxContactInfo;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class WxContactDaoImpl extends JdbcTemplateDaoSupport<WxContactInfo> implements WxContactDao {


    /**
     * Filters on orgId alone and returns the builder's unique result for that org.
     */
    @Override
    public WxContactInfo getByOrgId(Long orgId) {
        SingleSqlBuilder<WxContactInfo> builder = this.createSqlBuilder();
        builder.eq("orgId", orgId);
        return this.uniqueResult(builder);
    }

}
