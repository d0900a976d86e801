/*
 * Callbacks run with the task pair after a submit succeeds, or after it fails with its cause.
 */
package com.ixtavan.tianxiao.sal.dis.task.multiengine.task.taskSubmitHandlers;

import com.ixtavan.tianxiao.sal.task.common.TaskPair;

public interface SubmitTaskHandler {

    void onSuccess(TaskPair taskPair);

    void onFailure(TaskPair taskPair, Exception ex);

}
