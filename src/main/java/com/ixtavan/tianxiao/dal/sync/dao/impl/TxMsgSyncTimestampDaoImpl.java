/*
 * Looks up the cursor row of a sync job in tx_msg_sync_timestamp through the sqlbuilder.
 */
package com.ixtavan.tianxiao.dal.sync.dao.impl;

import com.ixtavan.tianxiao.dal.sync.dao.TxMsgSyncTimestampDao;
import com.ixtavan.tianxiao.dal.sync.po.TxMsgSyncTimestamp;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class TxMsgSyncTimestampDaoImpl extends JdbcTemplateDaoSupport<TxMsgSyncTimestamp> implements TxMsgSyncTimestampDao {

    public TxMsgSyncTimestampDaoImpl() {
        super(TxMsgSyncTimestamp.class);
    }

    @Override
    public TxMsgSyncTimestamp getSyncTimestampByType(int syncType) {
        SingleSqlBuilder<TxMsgSyncTimestamp> builder = createSqlBuilder();
        builder.eq("syncType", syncType);
        // If several rows share the sync type, sorting by ascending id and limiting to one picks
        // the oldest, so uniqueResult sees at most one row.
        builder.asc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }
}
