/*
 * Forwards the weight calculation to TaskManager so endpoint code can publish it.
 */
package com.ixtavan.tianxiao.sal.dis.task.monitor;

import com.ixtavan.tianxiao.sal.task.task.thread.TaskManager;

public class TaskEndpointStatus {

    public static double computeWeight() {
        return TaskManager.computeWeight();
    }
}
