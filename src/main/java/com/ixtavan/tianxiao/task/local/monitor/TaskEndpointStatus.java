/*
 * Exposes the local task manager's computed weight to the gossip and monitoring code.
 */
package com.ixtavan.tianxiao.task.local.monitor;

import com.ixtavan.tianxiao.task.local.task.thread.TaskManager;

public class TaskEndpointStatus {

    public static double computeWeight() {
        return TaskManager.computeWeight();
    }
}
