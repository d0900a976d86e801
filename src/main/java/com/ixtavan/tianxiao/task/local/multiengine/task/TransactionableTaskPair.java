/*
 * Task pair that also carries the transaction xid it belongs to, so code handling a failed submit
 * can report the failure against that transaction.
 */
package com.ixtavan.tianxiao.task.local.multiengine.task;

import com.ixtavan.tianxiao.task.local.common.TaskPair;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.Transactionable;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.xid.TransactionXid;

public class TransactionableTaskPair extends TaskPair implements Transactionable {

  /**
   * Set once at construction and only read back through getTransactionXid.
   */
  private TransactionXid transactionXid;

  public TransactionableTaskPair(TransactionXid transactionXid,String taskName, Object... param) {
    super(taskName, param);
    this.transactionXid = transactionXid;
  }

  @Override
  public TransactionXid getTransactionXid() {
    return transactionXid;
  }

}
