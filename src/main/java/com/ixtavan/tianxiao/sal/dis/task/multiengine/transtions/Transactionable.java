/*
 * Marks objects that can report the TransactionXid of the transaction they belong to.
 */
package com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions;

import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.xid.TransactionXid;

public interface Transactionable {
	/**
	 * 获取事务Id
	 */
	TransactionXid getTransactionXid();
	
	
}
