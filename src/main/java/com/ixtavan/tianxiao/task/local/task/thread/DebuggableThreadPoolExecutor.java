/*
 * Runs work on a pool with named threads and an unbounded queue, and logs every task failure after
 * execution, including failures that submit keeps inside a Future.
 */
package com.ixtavan.tianxiao.task.local.task.thread;

import com.ixtavan.tianxiao.util.bean.LoggerService;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool that logs what its tasks throw, including failures kept inside the Future of submit.
 */
public class DebuggableThreadPoolExecutor extends ThreadPoolExecutor {

    public DebuggableThreadPoolExecutor(int corePoolSize, int maximumPoolSize, String threadPoolName) {
        // With an unbounded queue, work waits once all core threads are busy, so threads beyond
        // corePoolSize are never started.
        super(corePoolSize, maximumPoolSize, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory(threadPoolName));
    }

    public static DebuggableThreadPoolExecutor createWithFixedPoolSize(String threadPoolName, int size) {
        return new DebuggableThreadPoolExecutor(size, size, threadPoolName);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        logExceptionsAfterExecute(r, t);
    }

    public static void logExceptionsAfterExecute(Runnable r, Throwable t) {
        // A submitted task's exception stays in its Future, so t is null here; isDone keeps get
        // from blocking, and get rethrows that exception inside an ExecutionException.
        if (t == null && r instanceof Future<?> && ((Future<?>) r).isDone()) {
            try {
                ((Future<?>) r).get();
            } catch (ExecutionException e) {
                t = e.getCause();
            } catch (Exception e) {
                // cancelled or interrupted: nothing was thrown by the task
            }
        }
        if (t != null) {
            LoggerService.error("task :{} failed cause by :{} ", r, t);
        }
    }
}
