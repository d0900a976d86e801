/*
 * Default submit callback that logs each outcome. When a transactional task pair fails to submit,
 * it reports a failure ack for that pair's xid to the transaction coordinator.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.task.taskSubmitHandlers;

import com.ixtavan.tianxiao.task.local.common.TaskPair;
import com.ixtavan.tianxiao.task.remote.multiengine.task.TransactionableTaskPair;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.managers.TransCoordinator;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.xid.TransactionXid;
import com.ixtavan.tianxiao.util.bean.LoggerService;

public class DefaultTaskSubmitHandler implements SubmitTaskHandler{

	@Override
	public void onSuccess(TaskPair taskPair) {
		LoggerService.info("Success to submit task:{} ", taskPair);
	}
	@Override
	public void onFailure(TaskPair taskPair, Exception ex) {
		LoggerService.error("fail to submit task:{} cause by :{}  ", taskPair,ex);
		//对于事务型的 task , 则直接通知事务型任务失败
		if (taskPair instanceof TransactionableTaskPair) {
			LoggerService.info("taskPair:{} is a TransactionableTaskPair , so will notifyFailAck", taskPair);
			TransactionXid xid = ((TransactionableTaskPair) taskPair).getTransactionXid();
			try{
				TransCoordinator.notifyFailAck(xid);
			}catch(IllegalStateException e){
				LoggerService.info("current transactoin is over with transactoinXid:{}", xid);
				return;
			}catch (Exception e) {
				LoggerService.error("can not endTrans cause by:{}", e);
			}
		}
	}

}
