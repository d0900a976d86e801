/*
 * Reads the operation log rows of one to-do item through the JdbcTemplateDaoSupport base, which
 * the constructor binds to the TxBacklogOperationLog mapping.
 */
package com.ixtavan.tianxiao.dal.todo.dao.impl;

import com.ixtavan.tianxiao.dal.todo.dao.TxBacklogOperationLogDao;
import com.ixtavan.tianxiao.dal.todo.po.TxBacklogOperationLog;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class TxBacklogOperationLogDaoImpl extends JdbcTemplateDaoSupport<TxBacklogOperationLog>
        implements TxBacklogOperationLogDao {

    public TxBacklogOperationLogDaoImpl() {
        super(TxBacklogOperationLog.class);
    }

    /** The item's operations, oldest first. */
    @Override
    public List<TxBacklogOperationLog> listByBackLogId(Long backlogId) {
        SingleSqlBuilder<TxBacklogOperationLog> builder = createSqlBuilder();
        builder.eq("backlogId", backlogId);
        // Ordering by createTime and then id keeps rows that share a create time in a fixed order
        // between calls.
        builder.asc("createTime", "id");
        return queryList(builder);
    }
}
