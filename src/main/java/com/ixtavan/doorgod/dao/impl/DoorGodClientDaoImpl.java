/*
 * Lists the clients of one union through a single equality condition on unionId.
 */
package com.ixtavan.doorgod.dao.impl;

import com.ixtavan.doorgod.dao.DoorGodClientDao;
import com.ixtavan.doorgod.po.DoorGodClient;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class DoorGodClientDaoImpl extends JdbcTemplateDaoSupport<DoorGodClient> implements DoorGodClientDao {

    @Override
    public List<DoorGodClient> listUnionClient(Long unionId) {
        SingleSqlBuilder<DoorGodClient> builder = createSqlBuilder();
        // No order is set, so callers must not rely on the order of the returned clients.
        builder.eq("unionId", unionId);
        return queryList(builder);
    }
}
