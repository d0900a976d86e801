/*
 * Reads the owner-change log of one clue, filtered by the clue id and, when codes are given, by
 * operation code.
 */
package com.ixtavan.tianxiao.dal.roster.dao.impl;

import com.ixtavan.tianxiao.dal.roster.dao.TxConsulterOperationLogDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsulterOperationLog;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class TxConsulterOperationLogDaoImpl extends JdbcTemplateDaoSupport<TxConsulterOperationLog>
        implements TxConsulterOperationLogDao {

    public TxConsulterOperationLogDaoImpl() {
        super(TxConsulterOperationLog.class);
    }

    /**
     * The clue's owner changes of the operations (all when null or empty), newest first.
     */
    @Override
    public List<TxConsulterOperationLog> listByConsultUserId(Long consultUserId, Collection<Integer> operations) {
        SingleSqlBuilder<TxConsulterOperationLog> builder = createSqlBuilder();
        builder.eq("consultUserId", consultUserId);
        if (operations != null && !operations.isEmpty()) {
            // A null or empty set of codes adds no filter, so every operation is returned rather
            // than none.
            builder.in("operation", operations);
        }
        // id breaks ties between rows with the same createTime, so the order is stable.
        builder.desc("createTime", "id");
        return queryList(builder);
    }
}
