/*
 * Persistence contract for TxMessage records, offering a single insert.
 */
package com.ixtavan.tianxiao.dal.push.dao;

import com.ixtavan.tianxiao.dal.push.po.TxMessage;

public interface TxMessageDao {

    void insertTxMessage(TxMessage msg);
}
