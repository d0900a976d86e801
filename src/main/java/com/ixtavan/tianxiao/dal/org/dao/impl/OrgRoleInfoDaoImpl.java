/*
 * Reads one organization's role info, optionally limited to chosen columns, by combining a column
 * selection, an orgId equality filter and a one-row cap before a unique-result query.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgRoleInfoDao;
import com.ixtavan.tianxiao.dal.org.po.OrgRoleInfo;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class OrgRoleInfoDaoImpl extends JdbcTemplateDaoSupport<OrgRoleInfo> implements OrgRoleInfoDao {

    @Override
    public OrgRoleInfo getByOrgId(Long orgId, String... queryProps) {
        SingleSqlBuilder<OrgRoleInfo> builder = createSqlBuilder();
        // The varargs queryProps picks which properties are selected, so callers can fetch a
        // subset of columns.
        builder.select(queryProps);
        builder.eq("orgId", orgId);
        // Capping the query at one row keeps uniqueResult working on at most one record for the
        // org.
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }
}
