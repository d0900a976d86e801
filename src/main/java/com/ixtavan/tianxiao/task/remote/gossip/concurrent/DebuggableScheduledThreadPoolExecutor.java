/*
 * Runs scheduled jobs on named threads and keeps fixed-delay jobs alive after a failure. Each
 * repeated command is wrapped so that an Exception is logged through DebuggableThreadPoolExecutor
 * instead of escaping, because an escaping exception stops a periodic task from running again.
 * afterExecute also passes each finished task and its throwable to the same logger.
 */
package com.ixtavan.tianxiao.task.remote.gossip.concurrent;

import com.ixtavan.tianxiao.task.local.task.thread.DebuggableThreadPoolExecutor;
import com.ixtavan.tianxiao.task.local.task.thread.NamedThreadFactory;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DebuggableScheduledThreadPoolExecutor extends ScheduledThreadPoolExecutor {

    public DebuggableScheduledThreadPoolExecutor(String threadPoolName) {
        this(1, threadPoolName, Thread.NORM_PRIORITY);
    }

    public DebuggableScheduledThreadPoolExecutor(int corePoolSize, String threadPoolName, int prioity) {
        super(corePoolSize, new NamedThreadFactory(threadPoolName, prioity));
    }

    @Override
    public void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        DebuggableThreadPoolExecutor.logExceptionsAfterExecute(r, t);
    }

    /**
     * Behaves like scheduleWithFixedDelay: period is the delay from the end of one run to the
     * start of the next, not a fixed rate.
     */
    public ScheduledFuture<?> scheduleWithAtDelay(Runnable command, long initialDelay, long period, TimeUnit unit) {
        return super.scheduleWithFixedDelay(new UnComplainingRunnable(command), initialDelay, period, unit);
    }

    @Override
    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
        return super.scheduleWithFixedDelay(new UnComplainingRunnable(command), initialDelay, delay, unit);
    }

    private static class UnComplainingRunnable implements Runnable {

        private final Runnable runnable;

        public UnComplainingRunnable(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            // Only Exception is caught here, so an Error still propagates out of run.
            try {
                runnable.run();
            } catch (Exception e) {
                DebuggableThreadPoolExecutor.logExceptionsAfterExecute(runnable, e);
            }

        }
    }
}
