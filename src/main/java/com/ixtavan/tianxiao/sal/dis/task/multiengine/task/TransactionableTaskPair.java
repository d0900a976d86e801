/*
 * A task pair that also carries the transaction id it belongs to. Handlers that hold only a
 * TaskPair can check for this type and recover the xid.
 */
package com.ixtavan.tianxiao.sal.dis.task.multiengine.task;

import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.Transactionable;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.xid.TransactionXid;
import com.ixtavan.tianxiao.sal.task.common.TaskPair;

public class TransactionableTaskPair extends TaskPair implements Transactionable {
    private TransactionXid transactionXid;

    public TransactionableTaskPair(TransactionXid transactionXid, String taskName, Object... param) {
        super(taskName, param);
        this.transactionXid = transactionXid;
    }

    @Override
    public TransactionXid getTransactionXid() {
        return transactionXid;
    }
}
