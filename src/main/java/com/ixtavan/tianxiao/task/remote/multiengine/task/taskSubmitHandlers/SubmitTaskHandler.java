/*
 * Callbacks reporting whether a task pair was submitted, with the exception when submission
 * failed.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.task.taskSubmitHandlers;

import com.ixtavan.tianxiao.task.local.common.TaskPair;

public interface SubmitTaskHandler {
	/**
	 *  成功提交任务回调
	 * @param task
	 */
	void onSuccess(TaskPair task);
	
	/**
	 *  失败提交任务回调
	 * @param task
	 */
	void onFailure(TaskPair task ,Exception ex);
	
}
