/*
 * Logs the outcome of each task submit. When the failed pair is transactional, it tells
 * TransCoordinator that the transaction's acknowledgement failed. Any error from that notice is
 * logged and not passed on.
 */
package com.ixtavan.tianxiao.sal.dis.task.multiengine.task.taskSubmitHandlers;

import com.ixtavan.tianxiao.sal.dis.task.multiengine.task.TransactionableTaskPair;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.managers.TransCoordinator;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.xid.TransactionXid;
import com.ixtavan.tianxiao.sal.task.common.TaskPair;
import com.ixtavan.tianxiao.util.bean.LoggerService;

public class DefaultTaskSubmitHandler implements SubmitTaskHandler {

    @Override
    public void onSuccess(TaskPair taskPair) {
        LoggerService.info("Success to submit task:{} ", taskPair);
    }

    @Override
    public void onFailure(TaskPair taskPair, Exception ex) {
        LoggerService.error("fail to submit task:{} cause by :{}  ", taskPair, ex);
        if (taskPair instanceof TransactionableTaskPair) {
            LoggerService.info("taskPair:{} is a TransactionableTaskPair , so will notifyFailAck", taskPair);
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
