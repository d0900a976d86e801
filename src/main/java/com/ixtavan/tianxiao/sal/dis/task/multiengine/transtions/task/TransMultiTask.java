/*
 * Runs a group of tasks as one transaction that succeeds only if no task reports failure. Tasks
 * join a set until commit, then each reports SUCCESS or FAILURE, and a failure rolls back, which
 * releases waiters and clears all state. A one-shot latch lets a caller block in waitForSubmit
 * until commit or rollback, or fail after 60 s. A bounded queue of latches lets a thread wait in
 * turn for each task still running: increTaskLatch adds one, countDownLatch releases the oldest,
 * and waitCurrentTaskExecuteOver drains the queue. Results that arrive later are registered with
 * sequence ids and collected by getAllDelayResult.
 */
package com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.task;

import com.ixtavan.tianxiao.sal.dis.task.multiengine.transport.dto.Signal;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.Transaction;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.exections.RollbackTransException;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.managers.TransManager;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.xid.TransactionXid;
import com.ixtavan.tianxiao.sal.task.task.Taskable;
import com.ixtavan.tianxiao.sal.task.task.thread.MultiResult;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.bean.LoggerService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * all task has reported success
 *
 * if one task has failure 会抛出异常，则整个事务失败rollback
 */
public class TransMultiTask implements Transaction {
   
    /**
     * Shared limit of 60 000 ms, used both by waitForSubmit and by each per-task latch wait.
     */
    private static final long waitForSubmitTimeout = 60*1000l;//ms
    /**
     * SUCCESS and FAILURE are the status codes reportTask checks; any other value leaves the task
     * in the set.
     */
    public static int SUCCESS = 0;
    public static int FAILURE = 1;
    
    private TransactionXid transcationXid; //事务的唯一性
    /**
     * One-shot: after the first countDown from commit or rollback, later countDowns do nothing and
     * every later await returns at once.
     */
    private CountDownLatch endSignal = new CountDownLatch(1);
    private volatile boolean isFailure;
    private volatile boolean isBegin;
    private volatile boolean isCommit;
    
    /**
     * Capacity 20, so increTaskLatch blocks while 20 latches are pending, until countDownLatch or
     * waitCurrentTaskExecuteOver removes one.
     */
    private ArrayBlockingQueue<CountDownLatch> countDownLatchQueue=new ArrayBlockingQueue<CountDownLatch>(20);
    
    /**
     * Copy-on-write, so reporting threads can call contains and remove while another thread adds
     * tasks, without an explicit lock.
     */
    private CopyOnWriteArrayList<Taskable<?>> taskes = new  CopyOnWriteArrayList<Taskable<?>>();
    
    
    //当前多任务的结果 ， 在多任务的最后结束的时候，统一取值组装Result
    private List<DelayResult> delayResultList = new ArrayList<DelayResult>();
    
    public TransMultiTask(TransactionXid transcationXid) {
        super();
        this.transcationXid = transcationXid;
    }

    

    public void waitForSubmit() {
        try {
            // Returns after commit or rollback counts the latch down; after 60 s without either,
            // the transaction is treated as failed.
            if(!endSignal.await(waitForSubmitTimeout,TimeUnit.MILLISECONDS)) {
                throw new RollbackTransException();
            }
        } catch (InterruptedException e) {
            throw new RollbackTransException();
        }
    }
    
    //记录任务集合
    public void submitTaskable(Taskable<?>  taskable) {
        // After commit, new tasks are dropped without any error.
        if(!isCommit) {//非提交数据可以继续提交
            taskes.add(taskable);
        }
    }

    @Override
    public void begin() {//任务的开始
        isBegin = true;
    }
    

    @Override
    public void commit() {
        isCommit = true;
        //发出信号 ，释放等待线程 清除事务标记
        endSignal.countDown();
        TransManager.unRegisterTransaction(transcationXid);
    }


    @Override
    public void rollback() {
        isFailure = true;
        //发出信号 ，释放等待线程
        endSignal.countDown();
        //清除资源
        clearResource();
        TransManager.unRegisterTransaction(transcationXid);
    }


    /**
     * After a rollback, every report throws so the reporting task stops. A report for a task no
     * longer in the set is ignored, for example a second report of the same task or one after
     * clearResource.
     */
    public void reportTask(Taskable<?> task, int status) {
        if(isFailure) {
            LoggerService.info("task execute over and current trans is rollback , so will throw a exception ");
            throw new RollbackTransException();//抛出异常阻断任务
        }
        
        if(taskes.contains(task)) {//任务集合可能已被清除
            if(status==FAILURE) {
                LoggerService.info("current task is failure to execute , so will rollback !");
                rollback();
                
                taskes.remove(task);//rollback 已清除任务集合，此处移除可以省略
                
                waitForAllOver();
                
            }else if(status==SUCCESS) {
                taskes.remove(task);//任务成功，移除
            }
        }
        
    }
    
    private void waitForAllOver() {
        //暂为空操作
    }


    //依次等待队列中每个任务的锁存器
    public void waitCurrentTaskExecuteOver() {
        CountDownLatch cdl = null;
        // Uses peek rather than poll, so the latch stays queued while waiting and countDownLatch
        // can still take and release it. In that case the remove below finds nothing, and the loop
        // moves on to the next latch.
        while( (cdl = countDownLatchQueue.peek()) != null) {
            try {
                LoggerService.info("try to wait :{} ",cdl);
                // The result of await is ignored, so a 60 s timeout counts the same as a release.
                cdl.await(waitForSubmitTimeout,TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                rollback();
                clearResource();
                throw new RollbackTransException();
            }
            countDownLatchQueue.remove(cdl);//等待结束或超时后移除
        }
    }
    
    public void clearResource() {
        countDownLatchQueue.clear();
        synchronized (delayResultList) {
            delayResultList.clear();
        }
        taskes.clear();
    }

    public boolean isFailure() {
        return isFailure;
    }
    
    public boolean isBegin() {
        return isBegin;
    }

    /**
     * Each call should be matched by one countDownLatch call, or by a drain in
     * waitCurrentTaskExecuteOver.
     */
    public void increTaskLatch() {
        try {
            LoggerService.info("increTaskLatch while has new task ");
            // An interrupt while waiting for space fails the whole transaction.
            countDownLatchQueue.put(new CountDownLatch(1));
        } catch (InterruptedException e) {
            // Restores the interrupt flag that put cleared before the transaction is rolled back.
            Thread.currentThread().interrupt();
            rollback();
            throw new RollbackTransException();
        }
    }
    
    public void countDownLatch() {
        // FIFO: releases the oldest pending latch, not a latch tied to any particular task.
        CountDownLatch poll = countDownLatchQueue.poll();
        if(poll != null) {
            poll.countDown();
            LoggerService.info("poll is count Down and current countDownLatchQueue is:{} ",countDownLatchQueue.size());
        }
    }
    
    /**
     * 多任务中会注册异步结果，在 getAllDelayResult 中统一取出
     */
    public void registerDelayResult(MultiResult results,String taskBean,long seqId) {
        DelayResult delayResult = new DelayResult(results, taskBean, seqId);
        synchronized (delayResultList) {
            delayResultList.add(delayResult);
        }
    }
    
    /**
     * Builds one Signal per registered result, looked up by its taskBean and tagged with its
     * seqId. clearResource then resets the latches and the task set as well, so a second call
     * returns an empty list.
     */
    public List<Signal<Object>> getAllDelayResult(){
        List<Signal<Object>> responses = new ArrayList<Signal<Object>>();
        Signal<Object>  resultSignal = null;
        synchronized (delayResultList) {
            if(GenericsUtils.notNullAndEmpty(delayResultList)) {
                for(DelayResult dr:delayResultList) {
                    Object taskResponse = dr.result.getResult(dr.taskBean);
                    resultSignal = new Signal<Object>(taskResponse);
                    resultSignal.setSeqId(dr.seqId);
                    responses.add(resultSignal);
                }
            }
            //清除资源 ， 防止内存泄漏
            clearResource();
        }
        return responses;
    }
    
    /**
     * Holds the arguments of one registerDelayResult call until getAllDelayResult reads them.
     */
    private class DelayResult{
        MultiResult result;
        String taskBean;
        long seqId;
        DelayResult(MultiResult result, String taskBean, long seqId){
            this.result = result;
            this.taskBean = taskBean;
            this.seqId = seqId;
        }
    }
}
