package com.ixtavan.tianxiao.task.local.task.thread;

import com.ixtavan.tianxiao.task.local.task.Taskable;

import java.util.concurrent.CompletableFuture;

/**
 * Runs one task on its arguments and puts its result (or its failure) into the context under the task name.
 */
public class TaskWrapper implements Runnable {

    private final Taskable<?> task;

    private final Object[] params;

    private final String taskName;

    private final CompletableFuture<Object> result;

    public TaskWrapper(Taskable<?> task, Object[] params, TaskContext context, String taskName) {
        this.task = task;
        this.params = params;
        this.taskName = taskName;
        this.result = context.register(taskName);
    }

    @Override
    public void run() {
        try {
            result.complete(task.work(params));
        } catch (Throwable e) {
            result.completeExceptionally(e);
        }
    }

    @Override
    public String toString() {
        return "TaskWrapper[" + taskName + "]";
    }
}
