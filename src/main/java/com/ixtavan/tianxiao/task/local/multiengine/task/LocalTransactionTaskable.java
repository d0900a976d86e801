/*
 * Transactional task wrapper for local execution. After the wrapped task finishes, it waits for
 * the shared TransMultiTask's current tasks and then acknowledges success to the TransCoordinator
 * for this transaction's xid.
 */
package com.ixtavan.tianxiao.task.local.multiengine.task;

import com.ixtavan.tianxiao.task.local.multiengine.transtions.Transactionable;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.exections.RollbackTransException;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.managers.TransCoordinator;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.task.TransMultiTask;
import com.ixtavan.tianxiao.task.local.task.Taskable;
import com.ixtavan.tianxiao.util.bean.LoggerService;

public class LocalTransactionTaskable<T> extends TransactionTaskable<T> {

	public LocalTransactionTaskable(Taskable<T> task, TransMultiTask registerTransaction, Transactionable transactionable) {
		super(task, registerTransaction, transactionable);
	}
	
	/**
	 * Runs inside TransactionTaskable.work after this task has counted down the latch and before
	 * its result is recorded.
	 */
	@Override
	protected void afterRealTaskWorkOver() {
		boolean isOk = false;
		try {
			LoggerService.info("afterRealTaskWorkOver :{} waitCurrentTaskExecuteOver" , super.transactionable.getTransactionXid());
			super.transMultiTask.waitCurrentTaskExecuteOver();
			isOk = true;
		} catch (Exception e) {
			// A failure while waiting becomes a RollbackTransException; the caller's catch reports
			// FAILURE and rethrows it, so the surrounding Spring transaction rolls back.
			throw new RollbackTransException();
		}
		if (isOk) {
			// Reached only after the wait has returned normally.
			TransCoordinator.notifySuccAck(transactionable.getTransactionXid());
		} else {
			TransCoordinator.notifySuccAck(transactionable.getTransactionXid());
		}
	}
}
