/*
 * Marks objects that can report the transaction id they belong to.
 */
package com.ixtavan.tianxiao.task.local.multiengine.transtions;

import com.ixtavan.tianxiao.task.local.multiengine.transtions.xid.TransactionXid;

public interface Transactionable {


    TransactionXid getTransactionXid();
}
