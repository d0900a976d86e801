/*
 * Looks up a DoorGod application row by its app id string, using the SQL builder and query helpers
 * of the DAO support base.
 */
package com.ixtavan.doorgod.dal.sys.dao.impl;

import com.ixtavan.doorgod.dal.sys.dao.DoorGodApplicationDao;
import com.ixtavan.doorgod.dal.sys.po.DoorGodApplication;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class DoorGodApplicationDaoImpl extends JdbcTemplateDaoSupport<DoorGodApplication>
        implements DoorGodApplicationDao {

    @Override
    public DoorGodApplication getAppByParams(String appId) {
        SingleSqlBuilder<DoorGodApplication> builder = createSqlBuilder();
        builder.eq("appId", appId);
        // Sorting by id and capping the result at one row returns the lowest-id row when the same
        // app id is stored more than once.
        builder.asc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }
}
