/*
 * Tracks one transaction, keyed by its xid, across tasks that run on other threads. Tasks are
 * accepted until commit, then report success or failure, and any failure rolls back the whole
 * transaction. The single latch endSignal lets a caller block in waitForSubmit until commit or
 * rollback. A bounded queue of per-task latches, filled by increTaskLatch and opened by
 * countDownLatch, lets waitCurrentTaskExecuteOver wait for tasks still running. Deferred results
 * are buffered and later turned into Signals, after which all state is cleared; both commit and
 * rollback unregister the xid from TransManager.
 */
package com.ixtavan.tianxiao.task.local.multiengine.transtions.task;

import com.ixtavan.tianxiao.task.local.multiengine.transport.dto.Signal;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.Transaction;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.exections.RollbackTransException;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.managers.TransManager;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.xid.TransactionXid;
import com.ixtavan.tianxiao.task.local.task.Taskable;
import com.ixtavan.tianxiao.task.local.task.thread.MultiResult;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.bean.LoggerService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TransMultiTask implements Transaction{
	public static int SUCCESS = 0;
	public static int FAILURE = 1;
	/**
	 * Shared by both timed waits: 60 * 1000 ms is one minute.
	 */
	private static final long waitForSubmitTimeout = 60 * 1000;
	/**
	 * Count of one, so whichever of commit or rollback comes first releases waitForSubmit; later
	 * countDowns have no effect.
	 */
	private CountDownLatch endSignal = new CountDownLatch(1);
	private TransactionXid transcationXid;
	private volatile boolean isFailure;
	private volatile boolean isBegin;
	private volatile boolean isCommit;
	/**
	 * Capacity 20: a 21st increTaskLatch blocks in put until countDownLatch polls a latch out.
	 */
	private ArrayBlockingQueue<CountDownLatch> countDownLatchQueue = new ArrayBlockingQueue<>(20);
	/**
	 * Copy-on-write list, so contains and remove from task threads in reportTask need no lock.
	 */
	private CopyOnWriteArrayList<Taskable<?>> taskes = new CopyOnWriteArrayList<>();
	
	/**
	 * A plain ArrayList, so every access synchronizes on the list itself.
	 */
	private List<DelayResult> delayResultList = new ArrayList<>();
	
	public TransMultiTask(TransactionXid transcationXid) {
		this.transcationXid = transcationXid;
	}
	
	public void waitForSubmit(){
		try {
			// A timeout without commit or rollback fails the transaction.
			if(!endSignal.await(waitForSubmitTimeout, TimeUnit.MILLISECONDS)){
				throw new RollbackTransException();
			}
		} catch (InterruptedException e) {
			throw new RollbackTransException();
		}
	}
	
	/**
	 * Tasks submitted after commit are dropped without notice.
	 */
	public void submitTaskable(Taskable<?> taskable){
		if(!isCommit){
			taskes.add(taskable);
		}
	}
	
	@Override
	public void begin() {
		this.isBegin = true;
	}
	
	@Override
	public void commit() {
		this.isCommit = true;
		this.endSignal.countDown();
		TransManager.unRegisterTransaction(transcationXid);
	}

	@Override
	public void rollback() {
		this.isFailure = true;
		this.endSignal.countDown();
		// Empties the latch queue, the buffered results and the tracked tasks.
		clearResource();
		TransManager.unRegisterTransaction(transcationXid);
	}
	
	/**
	 * Reports for tasks not in taskes are ignored; once rolled back, every report throws
	 * RollbackTransException back to the reporting task.
	 */
	public void reportTask(Taskable<?> task , int status){
		if(isFailure){
			LoggerService.info("task execute over and current trans is rollback , so will throw a exception " );
			throw new RollbackTransException();
		}
		if(taskes.contains(task)){
			if(status == FAILURE){
				LoggerService.info("current task is failure to execute , so will rollback !" );
				// rollback already clears taskes, so the remove on the next line finds nothing to
				// remove.
				rollback();
				taskes.remove(task);
				waitForAllOver();
				
			}else if(status == SUCCESS){
				taskes.remove(task);
			}
		}
	}
	
	private void waitForAllOver(){
		
		
	}

	/**
	 * Waits on the head latch for up to one minute and then removes it whether or not it opened,
	 * so a timeout does not fail the transaction; with three queued latches, the loop can wait up
	 * to three minutes.
	 */
	public void waitCurrentTaskExecuteOver(){
		CountDownLatch cdl = null;
		while((cdl = countDownLatchQueue.peek()) != null){
			try {
				LoggerService.info("try to wait :{} " ,cdl );
				cdl.await(waitForSubmitTimeout , TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				rollback();
				clearResource();
				throw new RollbackTransException();
			}
			// Uses remove rather than poll because countDownLatch may already have polled this
			// latch; remove then simply returns false.
			countDownLatchQueue.remove(cdl);
		}
	}
	
	public void clearResource(){
		countDownLatchQueue.clear();
		synchronized (delayResultList) {
			delayResultList.clear();
		}
		taskes.clear();
	}
	
	public boolean isFailure() {
		return this.isFailure;
	}
	
	public boolean isBegin() {
		return this.isBegin;
	}
	
	
	/**
	 * Adds one unopened latch per new task; on interrupt it restores the interrupt flag and rolls
	 * back.
	 */
	public void increTaskLatch(){
		try {
			LoggerService.info("increTaskLatch while has new task " );
			countDownLatchQueue.put(new CountDownLatch(1));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			rollback();
			throw new RollbackTransException();
		}
	}
	
	/**
	 * Opens the oldest latch in FIFO order, not the latch of any particular task; does nothing on
	 * an empty queue.
	 */
	public void countDownLatch(){
		CountDownLatch poll = countDownLatchQueue.poll();
		if(poll != null){
			poll.countDown();
			LoggerService.info("poll is count Down and current countDownLatchQueue is:{} " , countDownLatchQueue.size());
		}
	}

	// queue result 
	
	private class DelayResult{
		MultiResult result;
		String taskBean;
		long seqId;
		DelayResult(MultiResult result,String taskBean,long seqId){
			this.result=result;
			this.taskBean=taskBean;
			this.seqId = seqId;
		}
	}
	
	public void registerDelayResult(MultiResult results,String taskBean,long seqId){
		DelayResult delayResult = new DelayResult(results, taskBean,seqId);
		synchronized (delayResultList) {
			delayResultList.add(delayResult);
		}
		
	}
	
	/**
	 * Builds one Signal per buffered result, carrying its seqId, then clears all state, so a
	 * second call returns an empty list.
	 */
	public List<Signal<Object>> getAllDelayResult(){
		List<Signal<Object>> responses = new ArrayList<>();
		synchronized (delayResultList) {
			if(GenericsUtils.notNullAndEmpty(delayResultList)){
				for (DelayResult dr : delayResultList) {
					// Looks up the response in the MultiResult by its taskBean key.
					Object taskResponse=dr.result.getResult(dr.taskBean);
					Signal<Object> resultSignal=new Signal<>(taskResponse);
					resultSignal.setSeqId(dr.seqId);
					responses.add(resultSignal);
				}
			}
			clearResource();
		}
		return responses;
	}
	
}
