/*
 * Marker pair for a transaction whose tasks run on this machine; TransTaskWrapper checks for this
 * type to choose local coordination.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.task;

import com.ixtavan.tianxiao.task.remote.multiengine.transtions.xid.TransactionXid;

/**
 * 目的: 同一个机器的内部的事务
 */
public class LocalTransactionTaskPair extends TransactionableTaskPair {

    public LocalTransactionTaskPair(TransactionXid transactionXid, String taskName, Object... param) {
        super(transactionXid, taskName, param);
    }
}
