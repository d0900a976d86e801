/*
 * Wraps a task that runs locally inside a distributed transaction. After the real task finishes,
 * afterRealTaskWorkOver waits on the transaction's shared TransMultiTask and then sends
 * TransCoordinator a success ack for the transaction id. Any exception while waiting becomes a
 * RollbackTransException, so no ack is sent in that case.
 */
package com.ixtavan.tianxiao.sal.dis.task.multiengine.task;

import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.Transactionable;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.exections.RollbackTransException;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.managers.TransCoordinator;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.task.TransMultiTask;
import com.ixtavan.tianxiao.sal.task.task.Taskable;
import com.ixtavan.tianxiao.util.bean.LoggerService;

public class LocalTransactionTaskable<T> extends TransactionTaskable<T> {

    public LocalTransactionTaskable(Taskable<T> task, TransMultiTask registerTransaction, Transactionable transactionable) {
        super(task, registerTransaction, transactionable);
    }

    @Override
    protected void afterRealTaskWorkOver() {
        boolean isOk = false;

        try {
            LoggerService.info("afterRealTaskWorkOver :{} waitCurrentTaskExecuteOver", super.transactionable.getTransactionXid());
            // TransTaskWrapper raised this transaction's task latch before creating this wrapper,
            // and this call waits on that shared TransMultiTask.
            super.transMultiTask.waitCurrentTaskExecuteOver();
            isOk = true;
        } catch (Exception e) {
            throw new RollbackTransException();
        }

        if(isOk) {
            TransCoordinator.notifySuccAck(transactionable.getTransactionXid());
        } else {
            TransCoordinator.notifySuccAck(transactionable.getTransactionXid());
        }
    }
}
