package com.ixtavan.tianxiao.task.local.task.thread;

import com.ixtavan.tianxiao.task.local.exception.TaskBizException;
import com.ixtavan.tianxiao.task.local.policy.ExecutePolicy;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The results of one submit. getResult waits for the named task, at most the policy's timeout.
 */
public class MultiResult {

    private final TaskContext context;

    private final ExecutePolicy policy;

    public MultiResult(TaskContext context, ExecutePolicy policy) {
        this.context = context;
        this.policy = policy;
    }

    /**
     * The named task's result; a task that failed or did not end in time gives a TaskBizException.
     */
    public Object getResult(String taskName) {
        CompletableFuture<Object> result = context.result(taskName);
        if (result == null) {
            throw new TaskBizException("no task submitted with name:" + taskName);
        }
        try {
            return result.get(policy.getTimeout(), TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            throw new TaskBizException("task " + taskName + " failed", e.getCause());
        } catch (TimeoutException e) {
            throw new TaskBizException("task " + taskName + " did not end in " + policy.getTimeout() + " ms");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new TaskBizException("interrupted while waiting for task " + taskName);
        }
    }
}
