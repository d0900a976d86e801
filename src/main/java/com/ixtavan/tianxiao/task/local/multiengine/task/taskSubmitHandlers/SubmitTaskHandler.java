/*
 * Callback contract invoked with the submitted pair once a task submission succeeds or fails.
 */
package com.ixtavan.tianxiao.task.local.multiengine.task.taskSubmitHandlers;

import com.ixtavan.tianxiao.task.local.common.TaskPair;

public interface SubmitTaskHandler {

  public void onSuccess(TaskPair taskPair);

  public void onFailure(TaskPair taskPair, Exception ex);
}
