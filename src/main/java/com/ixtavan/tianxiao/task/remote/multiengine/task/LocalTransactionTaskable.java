/*
 * Transaction wrapper for a task whose peers run on the same machine in other threads. After the
 * real task work, afterRealTaskWorkOver blocks until the shared TransMultiTask reports the current
 * tasks finished. It then sends a success ack to TransCoordinator for the transaction id.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.task;

import com.ixtavan.tianxiao.task.local.task.Taskable;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.Transactionable;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.exections.RollbackTransException;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.managers.TransCoordinator;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.task.TransMultiTask;
import com.ixtavan.tianxiao.util.bean.LoggerService;

/**
 * 目的:同一个机器内部,但是同一个机器内部,也有多个线程,需要协调管理事务
 */
public class LocalTransactionTaskable<T> extends TransactionTaskable<T> {
    public LocalTransactionTaskable(Taskable<T> task,
                                    TransMultiTask toPreTransModule, Transactionable transactionable) {
        super(task, toPreTransModule, transactionable);
    }

    protected void afterRealTaskWorkOver() {
        boolean isOk = false;
        try {
            LoggerService.info("afterRealTaskWorkOver :{} waitCurrentTaskExecuteOver", super.transactionable.getTransactionXid());
            // Any exception from this wait is replaced by a RollbackTransException without the
            // original cause, and no ack is sent.
            super.transMultiTask.waitCurrentTaskExecuteOver();
            isOk =  true;
        }catch (Exception e){
            throw new RollbackTransException();
            
        }
        if(isOk){
            TransCoordinator.notifySuccAck(transactionable.getTransactionXid());
        }else {
            TransCoordinator.notifySuccAck(transactionable.getTransactionXid());
        }
    }
}
