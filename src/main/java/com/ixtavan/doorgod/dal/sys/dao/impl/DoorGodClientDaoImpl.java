/*
 * Finds an org's client within one application by matching both the application row id and the org
 * id.
 */
package com.ixtavan.doorgod.dal.sys.dao.impl;

import com.ixtavan.doorgod.dal.sys.dao.DoorGodClientDao;
import com.ixtavan.doorgod.dal.sys.po.DoorGodClient;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class DoorGodClientDaoImpl extends JdbcTemplateDaoSupport<DoorGodClient> implements DoorGodClientDao {

    @Override
    public DoorGodClient getClientByParams(Long appId, Long orgId) {
        SingleSqlBuilder<DoorGodClient> builder = createSqlBuilder();
        builder.eq("appId", appId);
        builder.eq("orgId", orgId);
        // Sorting by id and capping at one row picks the lowest-id client when an org has several
        // rows in the same application.
        builder.asc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }
}
