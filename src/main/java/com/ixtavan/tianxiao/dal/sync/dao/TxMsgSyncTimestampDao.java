package com.ixtavan.tianxiao.dal.sync.dao;

import com.ixtavan.tianxiao.dal.sync.po.TxMsgSyncTimestamp;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

/**
 * Cursors of the sync jobs, one row per MsgSyncType.
 */
public interface TxMsgSyncTimestampDao extends CommonDao<TxMsgSyncTimestamp> {

    /**
     * The cursor row of the sync type, or null before the job's first run.
     */
    TxMsgSyncTimestamp getSyncTimestampByType(int syncType);
}
