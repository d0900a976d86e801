/*
 * Transactional task pair that TransTaskWrapper registers with the transaction coordinator as the
 * local task client.
 */
package com.ixtavan.tianxiao.task.local.multiengine.task;

import com.ixtavan.tianxiao.task.local.multiengine.transtions.xid.TransactionXid;

public class LocalTransactionTaskPair extends TransactionableTaskPair {

	public LocalTransactionTaskPair(TransactionXid transactionXid, String taskName, Object... param) {
		super(transactionXid, taskName, param);
	}

}
