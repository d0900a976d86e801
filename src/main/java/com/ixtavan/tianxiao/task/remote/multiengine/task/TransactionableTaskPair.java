/*
 * A task pair that also carries the transaction xid it belongs to, so submit-failure handling can
 * report against that transaction; the name and parameters go to the TaskPair base.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.task;

import com.ixtavan.tianxiao.task.local.common.TaskPair;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.Transactionable;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.xid.TransactionXid;

public class TransactionableTaskPair extends TaskPair implements Transactionable{
	
	private TransactionXid transactionXid;
	
	public TransactionableTaskPair( TransactionXid transactionXid, String taskName, Object... param) {
		super(taskName, param);
		this.transactionXid = transactionXid;
	}

	@Override
	public TransactionXid getTransactionXid() {
		return this.transactionXid;
	}
}
