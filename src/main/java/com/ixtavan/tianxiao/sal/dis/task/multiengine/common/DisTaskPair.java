/*
 * A task pair whose argument array holds exactly the one parameter given, wrapped at construction.
 */
package com.ixtavan.tianxiao.sal.dis.task.multiengine.common;

import com.ixtavan.tianxiao.sal.task.common.TaskPair;

public class DisTaskPair extends TaskPair {

    //所有的 分布式任务对里 只有一个 param 参数
    public DisTaskPair(String taskName, Object param) {
        // A null param still yields a one-element array holding null.
        super(taskName, new Object[]{param});
    }
}
