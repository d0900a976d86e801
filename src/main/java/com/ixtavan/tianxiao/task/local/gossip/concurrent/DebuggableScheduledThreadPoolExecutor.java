/*
 * A scheduled thread pool whose worker threads come from NamedThreadFactory with a given name and
 * priority, and whose task failures go to DebuggableThreadPoolExecutor.logExceptionsAfterExecute.
 * Fixed-delay schedules wrap the command in UnComplainingRunnable, which catches any Exception
 * from a run so the schedule keeps going. afterExecute passes the task and any throwable reported
 * for it to the same logger.
 */
package com.ixtavan.tianxiao.task.local.gossip.concurrent;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DebuggableScheduledThreadPoolExecutor extends ScheduledThreadPoolExecutor { // !处理定时任务，任务执行中的异常会被记录
    public DebuggableScheduledThreadPoolExecutor(String threadPoolName)                                      // !核心池大小为1，使用默认优先级
    {
        this(1, threadPoolName, Thread.NORM_PRIORITY);
    }
                                                  
    public DebuggableScheduledThreadPoolExecutor(int corePoolSize, String threadPoolName, int prioity)                                //!corePoolSize
                                                                                                                                      // 核心线程池大小
                                                                                                                                      // prioity
                                                                                                                                      // 优先级
                                                                                                                                      // Java中优先级最高的是10，即Thread.MAX_PRIORITY；
                                                                                                                                      // 优先级最低的1，即Thread.MIN_PRIORITY；
                                                                                                                                      // 默认的优先级是5，即Thread.NORM_PRIORITY。
    {
        // ScheduledThreadPoolExecutor uses an unbounded delay queue, so the pool never grows
        // beyond corePoolSize threads.
        super(corePoolSize, new NamedThreadFactory(threadPoolName, prioity));
    }

    @Override
    public void afterExecute(Runnable r, Throwable t)
    {
        super.afterExecute(r, t);
        // For tasks submitted through the schedule methods, the returned future captures the
        // outcome, so t is null here for those tasks.
        DebuggableThreadPoolExecutor.logExceptionsAfterExecute(r, t);
    }
    public ScheduledFuture<?> scheduleWithAtDelay(Runnable command, long initialDelay, long period, TimeUnit unit)                        //!initialDelay初始延时，period周期
                                                                                                                                       //
                                                                                                                                       // unit单位
    {
        // The period argument is used as a fixed delay, so the gap runs from the end of one run to
        // the start of the next; for example, a 3-second run with period 5 starts again 8 seconds
        // after its previous start. The super method is called directly, so the command is wrapped
        // only once.
        return super.scheduleWithFixedDelay(new UnComplainingRunnable(command), initialDelay, period, unit);
    }

    @Override
    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit)
    {
        // Without the wrapper, one run that throws would cancel every later execution of this
        // schedule.
        return super.scheduleWithFixedDelay(new UnComplainingRunnable(command), initialDelay, delay, unit);
    }

    // 捕获并记录异常，避免周期任务因异常而终止
    private static class UnComplainingRunnable implements Runnable
    {
        private final Runnable runnable;
        public UnComplainingRunnable(Runnable runnable)
        {
            this.runnable = runnable;
        }
        public void run()
        {
            try
            {
                // Only Exception is caught; an Error still propagates and ends the schedule.
                runnable.run();
            }
            catch (Exception e)
            {
                // The original command is logged rather than the wrapper, and returning normally
                // lets the next run be scheduled.
                DebuggableThreadPoolExecutor.logExceptionsAfterExecute(runnable, e);
            }
        }
    }
}
