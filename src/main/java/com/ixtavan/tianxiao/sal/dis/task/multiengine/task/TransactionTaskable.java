/*
 * Wraps another task so that it runs as one member of a multi-task transaction run by a
 * TransMultiTask. The constructor registers the wrapper with that coordinator and looks up a
 * shared executor. work hands the executor a Runnable that runs the inner task, counts down the
 * coordinator's latch, runs a subclass hook, stores the result and waits for the submit signal. It
 * reports SUCCESS after that, or FAILURE if any step throws. The stored result is then read back
 * once execute returns.
 */
package com.ixtavan.tianxiao.sal.dis.task.multiengine.task;

import com.ixtavan.tianxiao.sal.dis.task.multiengine.commonServices.CommonTaskExecuteInTrans;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.Transactionable;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.task.TransMultiTask;
import com.ixtavan.tianxiao.sal.task.initService.BeanCache;
import com.ixtavan.tianxiao.sal.task.task.Taskable;
import com.ixtavan.tianxiao.util.bean.LoggerService;

import java.util.ArrayList;
import java.util.List;

public class TransactionTaskable<T> implements Taskable<T> {

    private final Taskable<T> task;

    protected final Transactionable transactionable;
    protected final TransMultiTask transMultiTask;
    private final CommonTaskExecuteInTrans executor;

    public TransactionTaskable(Taskable<T> task, TransMultiTask registerTransaction, Transactionable transactionable) {
        super();
        this.task = task;
        this.transMultiTask = registerTransaction;
        this.transactionable = transactionable;
        transMultiTask.submitTaskable(this);
        executor = BeanCache.getBean(CommonTaskExecuteInTrans.class);
    }

    @Override
    public <E> T work(E request) {
        LoggerService.info("TransactionTaskable request:{} ", request);
        // A list holds the result because the anonymous Runnable can capture only effectively
        // final locals and cannot assign to one.
        final List<T> works = new ArrayList<T>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        @SuppressWarnings("unchecked")
                        T work = (T) task.work(request);
                        // The latch is counted down as soon as the inner task finishes, before the
                        // hook runs and before this thread blocks for submit.
                        transMultiTask.countDownLatch();
                        afterRealTaskWorkOver();
                        LoggerService.info(" after work , countDownLatch " );
                        works.add(work);
                        // Blocks until the coordinator signals submit, so SUCCESS is reported only
                        // after the whole group has been released.
                        transMultiTask.waitForSubmit();
                    } catch (Exception e) {
                        // Covers failures from the task, the latch, the hook and the wait alike,
                        // and rethrows, so the SUCCESS report below is skipped.
                        transMultiTask.reportTask(task, TransMultiTask.FAILURE);
                        throw e;
                    }
                } catch (Throwable e) {
                    throw e;
                }
                transMultiTask.reportTask(task, TransMultiTask.SUCCESS);
            }
        });
        // The list is empty if the task threw or if execute returned before the Runnable added its
        // result.
        if (works.size() == 0) {
            return null;
        }
        return works.get(0);
    }

    /**
     * Hook for subclasses that runs after the latch countdown and before the result is stored or
     * submit is awaited.
     */
    protected void afterRealTaskWorkOver() {

    }

}
