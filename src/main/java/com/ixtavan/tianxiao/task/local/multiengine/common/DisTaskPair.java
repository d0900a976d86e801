/*
 * Task pair that carries exactly one parameter, wrapped into a one-element argument array.
 */
package com.ixtavan.tianxiao.task.local.multiengine.common;

import com.ixtavan.tianxiao.task.local.common.TaskPair;

public class DisTaskPair extends TaskPair {

    public DisTaskPair(String taskName, Object param) {
        super(taskName, new Object[] { param });
    }
}
