/*
 * Holds a static registry of local transaction tasks keyed by transaction id, plus a fixed pool of
 * 10 threads for tasks that wait for commit. registerTransaction is register-or-get, so callers
 * with the same id share one TransMultiTask.
 */
package com.ixtavan.tianxiao.task.local.multiengine.transtions.managers;

import com.ixtavan.tianxiao.task.local.multiengine.transtions.task.TransMultiTask;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.xid.TransactionXid;
import com.ixtavan.tianxiao.task.local.task.thread.DebuggableThreadPoolExecutor;

import java.util.concurrent.ConcurrentHashMap;

public class TransManager {
	//异步执行等待提交的任务
	private static final DebuggableThreadPoolExecutor waitCommitTaskExecutor = DebuggableThreadPoolExecutor.createWithFixedPoolSize("",10);
	
	 public static void runWaitCommitTask(Runnable runnable){
		 waitCommitTaskExecutor.submit(runnable);
	 }
	
	private static ConcurrentHashMap<TransactionXid, TransMultiTask> transactions = new ConcurrentHashMap<TransactionXid, TransMultiTask>();

	public static TransMultiTask registerTransaction(TransactionXid transcation) {
		TransMultiTask taskMultiTask = new TransMultiTask(transcation);
		TransMultiTask putIfAbsent = transactions.putIfAbsent(transcation, taskMultiTask);
		// putIfAbsent returns null only when this call inserted the new task; otherwise the
		// earlier task wins and the new one is discarded.
		TransMultiTask ret = putIfAbsent == null? taskMultiTask:putIfAbsent;
		return ret ;
	}

	public static void unRegisterTransaction(TransactionXid transactionXid) {
		transactions.remove(transactionXid);
	}

	
}
