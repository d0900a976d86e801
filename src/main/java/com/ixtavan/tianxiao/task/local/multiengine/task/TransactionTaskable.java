/*
 * Wraps a task so that its work runs inside CommonTaskExecuteInTrans's Spring transaction and
 * takes part in a shared TransMultiTask. After the real work, it counts down the transaction's
 * latch, runs a subclass hook, calls waitForSubmit, and then reports SUCCESS. Any exception is
 * reported as FAILURE and rethrown, so the transaction rolls back.
 */
package com.ixtavan.tianxiao.task.local.multiengine.task;

import com.ixtavan.tianxiao.task.local.initService.BeanCache;
import com.ixtavan.tianxiao.task.local.multiengine.commonServices.CommonTaskExecuteInTrans;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.Transactionable;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.task.TransMultiTask;
import com.ixtavan.tianxiao.task.local.task.Taskable;
import com.ixtavan.tianxiao.util.bean.LoggerService;

import java.util.ArrayList;
import java.util.List;

public class TransactionTaskable<T> implements Taskable<T> {
    private final Taskable<T> task;
    protected final Transactionable transactionable;
    protected final TransMultiTask transMultiTask;
    private final CommonTaskExecuteInTrans executor;

    /**
     * The constructor submits this wrapper to the shared TransMultiTask and fetches the executor
     * bean from BeanCache, so that calls pass through the Spring-managed bean.
     */
    public TransactionTaskable(final Taskable<T> task,
                               final TransMultiTask registerTransaction,
                               final Transactionable transactionable) {
        this.task = task;
        this.transMultiTask = registerTransaction;
        this.transactionable = transactionable;
        transMultiTask.submitTaskable(this);
        executor = BeanCache.getBean(CommonTaskExecuteInTrans.class);
    }

    @Override
    public <E> T work(final E request) {
        LoggerService.info("TransactionTaskable request:{} " , request);
        // A final list carries the result out of the anonymous Runnable, because execute returns
        // void and the Runnable cannot assign to a local variable.
        final List<T> works = new ArrayList<T>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    T work = task.work(request);
                    // The latch is counted down before the hook runs, so the wait inside
                    // LocalTransactionTaskable can see that this task has finished.
                    transMultiTask.countDownLatch();
                    afterRealTaskWorkOver();
                    LoggerService.info(" after work , countDownLatch ");
                    works.add(work);
                    transMultiTask.waitForSubmit();
                } catch (Exception e) {
                    // This catch also covers failures from the hook and from waitForSubmit, so a
                    // RollbackTransException raised there is reported as FAILURE before it
                    // propagates.
                    transMultiTask.reportTask(task, TransMultiTask.FAILURE);
                    throw e;
                }
                // SUCCESS is reported only after waitForSubmit returns.
                transMultiTask.reportTask(task, TransMultiTask.SUCCESS);
            }
        });
        if (works.size() == 0) {
            return null;
        }
        return works.get(0);
    }

	/**
	 * Extension point that runs after the real work; by default it does nothing.
	 */
	protected void afterRealTaskWorkOver() {
	}
}
