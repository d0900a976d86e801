/*
 * Runs a wrapped task on a shared executor as one branch of a multi-task transaction. The
 * constructor registers the wrapper with its TransMultiTask. Each branch runs the task, counts
 * down the group latch, calls a hook, waits for the group's submit, then reports success, or
 * failure if the task throws.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.task;

import com.ixtavan.tianxiao.task.local.initService.BeanCache;
import com.ixtavan.tianxiao.task.local.task.Taskable;
import com.ixtavan.tianxiao.task.remote.multiengine.commonServices.CommonTaskExecuteInTrans;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.Transactionable;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.task.TransMultiTask;
import com.ixtavan.tianxiao.util.bean.LoggerService;

import java.util.ArrayList;
import java.util.List;

public class TransactionTaskable<T> implements Taskable<T>{

	private final Taskable<T> task;

	protected final Transactionable transactionable;

	protected final TransMultiTask transMultiTask;

	private final CommonTaskExecuteInTrans executor;

	public TransactionTaskable(Taskable<T> task, TransMultiTask registerTransaction,
			Transactionable transactionable) {
		super();
		this.task = task;
		this.transMultiTask = registerTransaction;
		this.transactionable = transactionable;
		this.transMultiTask.submitTaskable(this);
		this.executor = BeanCache.getBean(CommonTaskExecuteInTrans.class);
	}

	/**
	 *  注册任务到线程池中就可以了
	 */
	@Override
	public <E> T work(E request) {
		LoggerService.info("TransactionTaskable request:{} ", request);
		// Holds the result produced inside the runnable; work returns its first element if one is
		// present once execute returns, otherwise null.
		final List<T> works = new ArrayList<T>();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					try {
						T work = task.work(request);

						// Reached only when the task returned normally, so a throwing task reports
						// FAILURE without counting down.
						transMultiTask.countDownLatch();

						afterRealTaskWorkOver();

						LoggerService.info(" after work , countDownLatch ");
						works.add(work);
						// Blocks this branch until the group submits; SUCCESS is reported only
						// after this returns.
						transMultiTask.waitForSubmit();
					} catch (Exception e) {
						transMultiTask.reportTask(TransactionTaskable.this, TransMultiTask.FAILURE);
						throw e;
					}
				} catch (Throwable e) {
					throw e;
				}
				transMultiTask.reportTask(TransactionTaskable.this, TransMultiTask.SUCCESS);
			}
		});
		if (works.size() == 0) {
			return null;
		}
		return works.get(0);
	}
	
	/**
	 * Subclass hook, run after the latch countdown and before the result is kept.
	 */
	protected void afterRealTaskWorkOver(){
		//default ,do nothing
	}

}
