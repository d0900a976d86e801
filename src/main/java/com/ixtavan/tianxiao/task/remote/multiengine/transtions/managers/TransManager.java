/*
 * Keeps a static map from transaction id to its TransMultiTask. registerTransaction is
 * get-or-create: it builds a candidate, and putIfAbsent keeps the first instance stored, so
 * concurrent callers with one id get the same group. unRegisterTransaction drops the entry.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.transtions.managers;

import com.ixtavan.tianxiao.task.remote.multiengine.transtions.task.TransMultiTask;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.xid.TransactionXid;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 事务管理器,多事务任务管理
 */
public class TransManager {

	private static ConcurrentHashMap<TransactionXid, TransMultiTask> transactions = new ConcurrentHashMap<>();

	/**
	 * 创建事务(一个服务多个事务时)
	 *
	 * @param transcation 事务id
	 * @return 任务组
	 */
	public static TransMultiTask registerTransaction(TransactionXid transcation) {
		TransMultiTask taskMultiTask = new TransMultiTask(transcation);
		TransMultiTask putIfAbsent = transactions.putIfAbsent(transcation, taskMultiTask);
		TransMultiTask ret = putIfAbsent == null ? taskMultiTask : putIfAbsent;
		return ret;
	}

	public static void unRegisterTransaction(TransactionXid transactionXid) {
		transactions.remove(transactionXid);
	}

}
