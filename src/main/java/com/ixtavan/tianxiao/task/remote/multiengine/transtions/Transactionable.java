/*
 * Contract for objects that expose the TransactionXid of their transaction.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.transtions;

import com.ixtavan.tianxiao.task.remote.multiengine.transtions.xid.TransactionXid;

public interface Transactionable {

	TransactionXid getTransactionXid();

}
