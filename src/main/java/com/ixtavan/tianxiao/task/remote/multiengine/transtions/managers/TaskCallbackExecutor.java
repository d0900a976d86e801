/*
 * Runs callbacks asynchronously on one shared fixed pool of 10 threads. The caller returns right
 * after submitting; the Future is only logged and never awaited, so the caller never sees a
 * callback's result or exception.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.transtions.managers;

import com.ixtavan.tianxiao.task.local.task.thread.DebuggableThreadPoolExecutor;
import com.ixtavan.tianxiao.util.bean.LoggerService;

import java.util.concurrent.Future;

/**
 * 事务任务回调线程,用于执行异步回调任务
 */
public class TaskCallbackExecutor {
	private static final DebuggableThreadPoolExecutor taskCallbackExecutor = DebuggableThreadPoolExecutor
			.createWithFixedPoolSize("", 10);

	/**
	 * 异步提交事务回调
	 */
	public static void executeTaskCallback(Runnable runnable) {
		Future<?> submit = taskCallbackExecutor.submit(runnable);
		LoggerService.info("submit is:{}", submit);
	}
}
