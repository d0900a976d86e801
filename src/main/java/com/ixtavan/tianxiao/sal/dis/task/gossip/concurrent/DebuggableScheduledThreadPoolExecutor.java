package com.ixtavan.tianxiao.sal.dis.task.gossip.concurrent;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This is a wrapper class for the <i>ScheduledThreadPoolExecutor</i>. It provides an implementation
 * for the <i>afterExecute()</i> found in the <i>ThreadPoolExecutor</i> class to log any unexpected
 * Runtime Exceptions.
 */
public class DebuggableScheduledThreadPoolExecutor extends ScheduledThreadPoolExecutor {
	/**
	 * Single-thread pool at normal priority.
	 */
	public DebuggableScheduledThreadPoolExecutor(String threadPoolName) {
		this(1, threadPoolName, Thread.NORM_PRIORITY);
	}

	public DebuggableScheduledThreadPoolExecutor(int corePoolSize, String threadPoolName, int priority) {
		super(corePoolSize, new NamedThreadFactory(threadPoolName, priority));
	}

	public void afterExecute(Runnable r, Throwable t) {
		super.afterExecute(r, t);
		DebuggableThreadPoolExecutor.logExceptionsAfterExecute(r, t);
	}

	/**
	 * Also schedules with a fixed delay, so period is the gap between the end of one run and the
	 * start of the next.
	 */
	public ScheduledFuture<?> scheduleWithAtDelay(Runnable command, long initialDelay, long period, TimeUnit unit) {
		return super.scheduleWithFixedDelay(new UnComplainingRunnable(command), initialDelay, period, unit);
	}

	/**
	 * Wrapping keeps a thrown Exception from stopping later runs of this periodic task.
	 */
	public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
		return super.scheduleWithFixedDelay(new UnComplainingRunnable(command), initialDelay, delay, unit);
	}

	// Logs exceptions instead of rethrowing them, so a failing run does not cancel the periodic task.
	private static class UnComplainingRunnable implements Runnable {
		private final Runnable runnable;

		public UnComplainingRunnable(Runnable runnable) {
			this.runnable = runnable;
		}

		public void run() {
			try {
				runnable.run();
			} catch (Exception e) {
				DebuggableThreadPoolExecutor.logExceptionsAfterExecute(runnable, e);
			}
		}
	}
}
