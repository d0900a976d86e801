/*
 * Looks up one configuration entry of an org by key. When several rows share the org and key, the
 * one with the highest id is returned. A null org id or key returns null without querying.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgConfigDao;
import com.ixtavan.tianxiao.dal.org.po.OrgConfig;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class OrgConfigDaoImpl extends JdbcTemplateDaoSupport<OrgConfig> implements OrgConfigDao {

    public OrgConfigDaoImpl() {
        super(OrgConfig.class);
    }

    @Override
    public OrgConfig getOrgConfig(Integer orgId, String configKey) {
        if (orgId == null || configKey == null) {
            return null;
        }
        SingleSqlBuilder<OrgConfig> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("configKey", configKey);
        builder.desc("id");
        // Limits the query to one row, so uniqueResult sees at most one.
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }
}
