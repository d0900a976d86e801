/*
 * Tracks one transaction's submitted tasks, in-flight latches and deferred results so that several
 * threads can agree on its outcome. Each new task adds a latch with increTaskLatch, countDownLatch
 * releases them oldest first, and waitCurrentTaskExecuteOver blocks until the queue drains. Either
 * commit or rollback releases endSignal so that waitForSubmit returns; rollback also releases
 * every queued latch and clears all state. Results saved with registerDelayResult are later turned
 * into signals by getAllDelayResult, which then clears everything.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.transtions.task;

import com.ixtavan.tianxiao.task.local.task.Taskable;
import com.ixtavan.tianxiao.task.local.task.thread.MultiResult;
import com.ixtavan.tianxiao.task.remote.multiengine.transport.dto.Signal;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.Transaction;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.exections.RollbackTransException;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.managers.TransManager;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.xid.TransactionXid;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.bean.LoggerService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TransMultiTask implements Transaction{
	/**
	 * One minute in milliseconds, used as the wait bound both for endSignal and for each queued
	 * task latch.
	 */
	private static final long waitForSubmitTimeout = 1000*60;
	
	public static int SUCCESS = 0;
	public static int FAILURE = 1;
	/**
	 * Counted down once by commit or by rollback; callers blocked in waitForSubmit return on
	 * whichever comes first.
	 */
	private CountDownLatch endSignal = new CountDownLatch(1);
	private TransactionXid transcationXid;
	private volatile boolean isFailure ;
	private volatile boolean isBegin ;
	private volatile boolean isCommit ;
	
	/**
	 * Holds at most 20 latches, so a twenty-first increTaskLatch blocks in put until
	 * countDownLatch or a drain frees a slot.
	 */
	private ArrayBlockingQueue<CountDownLatch> countDownLatchQueue = new ArrayBlockingQueue<CountDownLatch>(20);
	private CopyOnWriteArrayList<Taskable<?>> taskes = new CopyOnWriteArrayList<Taskable<?>>();
	private List<DelayResult> delayResultList = new ArrayList<DelayResult>();
	public TransMultiTask(TransactionXid transcationXid) {
		super();
		this.transcationXid = transcationXid;
	}
	
	/**
	 * Returns after commit or after rollback. A minute without either, or an interrupt, turns
	 * into RollbackTransException.
	 */
	public void waitForSubmit() {
		try {
			if(!endSignal.await(waitForSubmitTimeout , TimeUnit.MILLISECONDS)){
				throw new RollbackTransException();
			}
		} catch (InterruptedException e) {
			throw new RollbackTransException();
		}
	}
	public void submitTaskable(Taskable<?> taskable) {
		// Tasks offered after commit are dropped, so reportTask later ignores them because
		// contains fails.
		if(!isCommit){
			taskes.add(taskable);
		}
	}
	
	public void begin() {
		isBegin = true;
	}
	public void commit() {
		isCommit = true;
		endSignal.countDown();
		TransManager.unRegisterTransaction(transcationXid);
	}
	public void rollback() {
		isFailure = true;
		endSignal.countDown();
		for (CountDownLatch latch : countDownLatchQueue) {
			latch.countDown();
		}
		clearResource();
	}
	

	public void reportTask(Taskable<?> task ,int status) {
		if(isFailure){
			LoggerService.info("task execute over and current trans is rollback , so will throw a exception ");
			throw new RollbackTransException();
		}
			
		// Only listed tasks are acted on; a repeated report of the same task finds it already
		// removed and does nothing.
		if(taskes.contains(task)){
			if(status == FAILURE){
				LoggerService.info("current task is failure to execute , so will rollback !");
				// rollback empties taskes through clearResource, so the remove that follows finds
				// nothing.
				rollback();
				taskes.remove(task); 
				waitForAllOver();
			}else if(status == SUCCESS){
				taskes.remove(task);
			}
		}
	}
	
	private void waitForAllOver() {
	}
	public void waitCurrentTaskExecuteOver() {
		CountDownLatch cdl = null;
		// peek keeps the latch queued while waiting, and a timed-out await still falls through to
		// remove, so each latch holds this thread for at most one minute.
		while((cdl = countDownLatchQueue.peek()) != null){
			try {
				LoggerService.info("try to wait :{} ",cdl);
				cdl.await(waitForSubmitTimeout , TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				rollback();
				clearResource();
				throw new RollbackTransException();
			}
			countDownLatchQueue.remove(cdl);
		}
		// A rollback that happened during the drain is still surfaced to the caller here.
		if (isFailure) {
			throw new RollbackTransException();
		}
	}
	public void clearResource() {
		countDownLatchQueue.clear();
		// delayResultList is a plain ArrayList, so every access to it synchronizes on the list
		// itself.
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
	public void increTaskLatch() {
		try {
			LoggerService.info("increTaskLatch while has new task ");
			countDownLatchQueue.put(new CountDownLatch(1));
		} catch (InterruptedException e) {
			// Restores the interrupt flag that the interrupted put cleared before rolling back.
			Thread.currentThread().interrupt();
			rollback();
			throw new RollbackTransException();
		}
	}
	public void countDownLatch() {
		// Releases the head latch, the oldest one, which is the same latch
		// waitCurrentTaskExecuteOver peeks at.
		CountDownLatch poll = countDownLatchQueue.poll();
		if(poll != null){
			poll.countDown();
			LoggerService.info("poll is count Down and current countDownLatchQueue is:{} ",countDownLatchQueue.size());
		}
	}



	public void registerDelayResult(MultiResult results, String taskBean,long seqId) {
		DelayResult delayResult = new DelayResult(results,taskBean,seqId);
		synchronized (delayResultList) {
			delayResultList.add(delayResult);
		}
	}


	public List<Signal<Object>> getAllDelayResult() {
		List<Signal<Object>> responses = new ArrayList<Signal<Object>>();
		synchronized (delayResultList) {
			// An empty list yields an empty response, but the state is still cleared below.
			if(GenericsUtils.notNullAndEmpty(delayResultList)){
				for (DelayResult dr : delayResultList) {
					// Each result is looked up by its stored taskBean key and tagged with the
					// original seqId so that the response matches its request.
					Object taskResponse = dr.result.getResult(dr.taskBean);
					Signal<Object> resultSignal = new Signal<Object>(taskResponse);
					resultSignal.setSeqId(dr.seqId);
					responses.add(resultSignal);
				}
			}
			// Clearing inside the lock means a concurrent registerDelayResult lands either before
			// the read, and is returned, or after the clear.
			clearResource();
		}
		return responses;
	}
	
	
	/**
	 * Holds what getAllDelayResult needs to build one response later.
	 */
	private class DelayResult{
		MultiResult result;
		String taskBean;
		long seqId;
		DelayResult(MultiResult result, String taskBean,long seqId) {
			super();
			this.result = result;
			this.taskBean = taskBean;
			this.seqId = seqId;
		}
		
	}
}
