/*
 * Default submit callback that logs each outcome. On failure, a pair that carries a transaction
 * xid also sends a failed acknowledgement for that xid to TransCoordinator, so the transaction is
 * not left waiting on this task. An IllegalStateException from that call is read as the
 * transaction having already ended and is only logged at info level. Any other exception is logged
 * as an error and never passed on to the caller.
 */
package com.ixtavan.tianxiao.task.local.multiengine.task.taskSubmitHandlers;

import com.ixtavan.tianxiao.task.local.common.TaskPair;
import com.ixtavan.tianxiao.task.local.multiengine.task.TransactionableTaskPair;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.managers.TransCoordinator;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.xid.TransactionXid;
import com.ixtavan.tianxiao.util.bean.LoggerService;

public class DefaultTaskSubmitHandler implements SubmitTaskHandler {

  @Override
  public void onSuccess(TaskPair taskPair) {
    LoggerService.info("Success to submit task:{} ", taskPair);
  }

  @Override
  public void onFailure(TaskPair taskPair, Exception ex) {
    LoggerService.error("fail to submit task:{} cause by :{}  ", taskPair, ex);
    // Plain task pairs have no transaction to report against, so for them the failure is only
    // logged.
    if (taskPair instanceof TransactionableTaskPair) {
      LoggerService.info("taskPair:{} is a TransactionableTaskPair , so will notifyFailAck",
          taskPair);
      TransactionXid xid = ((TransactionableTaskPair) taskPair).getTransactionXid();
      try {
        TransCoordinator.notifyFailAck(xid);
      } catch (IllegalStateException e) {
        LoggerService.info("current transactoin is over with transactoinXid:{}", xid);
      } catch (Exception e) {
        LoggerService.error("can not endTrans cause by:{}", e);
      }
    }
  }

}
