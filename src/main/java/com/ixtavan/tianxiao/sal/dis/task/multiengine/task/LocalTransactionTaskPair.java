/*
 * Marker subtype of a transactional task pair. TransTaskWrapper checks for this type to send the
 * task down the local-transaction path.
 */
package com.ixtavan.tianxiao.sal.dis.task.multiengine.task;

import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.xid.TransactionXid;

public class LocalTransactionTaskPair extends TransactionableTaskPair {

    public LocalTransactionTaskPair(TransactionXid transactionXid, String taskName, Object... param) {
        super(transactionXid, taskName, param);
    }
}
