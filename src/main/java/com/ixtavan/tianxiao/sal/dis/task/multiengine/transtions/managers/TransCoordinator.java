/*
 * Coordinates a two-phase transaction across the task clients that one thread enlists. beginTrans
 * creates a global xid, binds it to the calling thread and registers a coordinator in a static
 * map. submitTransTask then adds each transactional task pair's client to that coordinator.
 * endTrans fixes the expected ack count, releases ack callers blocked on the begin latch, and
 * waits up to sixty seconds for all success acks. Whichever of commit or rollback first claims
 * isFailure decides the outcome, and both remove the coordinator from the map.
 */
package com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.managers;

import com.ixtavan.tianxiao.sal.dis.task.multiengine.endpoint.HostConf;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.task.TransactionableTaskPair;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transport.client.TaskClient;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transport.dto.Signal;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.MessageFactory;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.msgs._2pcCommitMessage;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.msgs._2pcRollbackMessage;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.task.TransMultiTask;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.xid.TransactionXid;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.xid.XidFactoryImpl;
import com.ixtavan.tianxiao.sal.task.common.TaskPair;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.bean.LoggerService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class TransCoordinator {
	
	/**
	 * Compared by reference in commit and rollback; a client that is this exact object is handled
	 * in-process through TransManager rather than sent a message.
	 */
	public static final TaskClient LOCAL_TASK_CLIENT = new TaskClient();
	public static final long WAIT_ALL_OVER_TIMEOUT = 60*1000L;
	
	private TransactionXid xid;
	/**
	 * Claimed once through compareAndSet by either commit or rollback; afterwards ackSucc stops
	 * counting down and the other outcome is skipped.
	 */
	private volatile AtomicBoolean isFailure = new AtomicBoolean(false);
	/**
	 * Once true, addTaskClient ignores new clients, so the end latch count can no longer change.
	 */
	private volatile boolean isBeginTrans = false;
	/**
	 * ackSucc blocks on this until startTrans has created endSignal, so no ack reaches a null
	 * latch; clearResource also releases it.
	 */
	private CountDownLatch beginSignal = new CountDownLatch(1);
	/**
	 * Incremented on every add, even when the pair was already in the map, so adding one pair
	 * twice makes the coordinator expect two acks.
	 */
	private AtomicInteger ackCount = new AtomicInteger(0);
	private ConcurrentHashMap<TransactionableTaskPair, TaskClient> taskClients = new ConcurrentHashMap<>();
	/**
	 * Created only in startTrans, sized from ackCount.
	 */
	private CountDownLatch endSignal = null;
	
	public TransCoordinator(TransactionXid xid){
		this.xid = xid;
	}

	public void addTaskClient(TransactionableTaskPair taskPair, TaskClient taskEndpoint){
		if(this.isBeginTrans){
			return;
		}
		LoggerService.info("this.taskClients is null:{} and taskPair is:{} and taskEndpoint is:{} ", taskClients, taskPair, taskEndpoint);
		this.taskClients.putIfAbsent(taskPair, taskEndpoint);
		this.ackCount.incrementAndGet();
	}

	/**
	 * endSignal must exist before beginSignal is released, because released ackSucc callers count
	 * it down. With three clients added the latch starts at 3, and three success acks let the wait
	 * return true and commit. With no clients it returns at once and commits to nobody.
	 */
	void startTrans() {
		isBeginTrans = true;
		endSignal = new CountDownLatch(ackCount.get());
		beginSignal.countDown();
		waitForAllAck();
	}

	/**
	 * Commit is sent only if every ack arrived within the wait and no failure ack set isFailure. An
	 * interrupt or a timeout rolls everything back instead.
	 */
	private void waitForAllAck(){
		boolean isOverSucc = false;
		try{
			LoggerService.info("endSignal is:{} ", endSignal);
			// await returns false when the sixty-second timeout elapses before the count reaches
			// zero.
			isOverSucc = endSignal.await(WAIT_ALL_OVER_TIMEOUT, TimeUnit.MILLISECONDS);
		}catch (InterruptedException e){
			// isOverSucc stays false, so the rollback below runs
		}
		if(!isOverSucc){
			notifyAllRollback();
		}
		LoggerService.info("isOverSucc :{} and isFailure:{} and this.xid is:{} ", isOverSucc, isFailure, xid);
		// commit claims isFailure, so a failure ack arriving now no longer rolls back as well
		if(isOverSucc && isFailure.compareAndSet(false, true)){
			notifyAllCommit();
		}
		
	}

    /**
     * Blocks until startTrans or clearResource opens the begin latch; an interrupt is only printed
     * and the method goes on.
     */
    private void ackSucc(){
        try {
        	LoggerService.info("wait is begin : {} ", beginSignal);
            beginSignal.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if(isFailure.get()){
            return;
        }
        LoggerService.info("wait is begin over :{} ", endSignal.getCount());
        this.endSignal.countDown();
    }

	/**
	 * One failure ack rolls back at once. After that, a waiting startTrans only returns at its
	 * timeout, since later success acks no longer count down.
	 */
	private void ackFail(){
		this.notifyAllRollback();
	}

	/**
	 * Sends one commit per distinct HostConf, so three pairs on two hosts give two sends. The
	 * caller has already claimed isFailure.
	 */
	private void notifyAllCommit(){
		LoggerService.info(" ====== notify all to commit ====={} ", this.taskClients.values().size());
		_2pcCommitMessage request = MessageFactory.create2pcCommitMessage(xid);
		LoggerService.info("request.getType() is:{} ", request.getType());
		Set<HostConf> tces = new HashSet<>();
		List<TaskClient> taskClients =  new ArrayList<>();
		for (TaskClient endpoint : this.taskClients.values()) {
			if(!tces.contains(endpoint.getHostConf())){
				taskClients.add(endpoint);
				tces.add(endpoint.getHostConf());
			}
		}

		LoggerService.info("taskClients are:{} ", taskClients);
		for (TaskClient endpoint : taskClients) {
			if(endpoint == LOCAL_TASK_CLIENT){
				notifyLocalTransCommit();
			}else{
				Signal<_2pcCommitMessage> commitMessage = new Signal<_2pcCommitMessage>(request);
				commitMessage.setType(request.getType());
				LoggerService.info("commitMessage is:{} and host is:{} ", commitMessage, endpoint.getHostConf());
				endpoint.onewaySend(commitMessage);
			}
		}
		this.clearResource();
	}
	
	/**
	 * Removing the entry makes later lookups by this xid throw IllegalStateException, which
	 * endTrans and rollbackTrans log as an ended transaction.
	 */
	private void clearResource(){
		transCoordinator.remove(this.xid);
		beginSignal.countDown();
	}
	
	private void notifyLocalTransCommit(){
		 // registerTransaction returns the TransMultiTask already held for this xid, or creates
		 // and stores one.
		 TransMultiTask registerTransaction = TransManager.registerTransaction(this.xid);
		 if(registerTransaction != null){
			 registerTransaction.commit();
		 }
	}

	private void notifyLocalTransRollback(){
		 TransMultiTask registerTransaction = TransManager.registerTransaction(this.xid);
		 if(registerTransaction != null){
			 registerTransaction.rollback();
		 }
	}
	
	/**
	 * The compareAndSet lets rollback run at most once. Unlike commit, it messages every client
	 * without grouping by host, so a host serving two pairs receives two rollbacks.
	 */
	private void notifyAllRollback(){
		if(isFailure.compareAndSet(false, true)){
			LoggerService.info("this.isFailure:{} ", isFailure);
			_2pcRollbackMessage request = MessageFactory.create2pcRollbackMessage(xid);
			for (TaskClient endpoint : taskClients.values()) {
				if(endpoint == LOCAL_TASK_CLIENT){
					notifyLocalTransRollback();
				}else{
					Signal<_2pcRollbackMessage> commitMessage = new Signal<_2pcRollbackMessage>(request);
                    commitMessage.setType(request.getType());
					endpoint.onewaySend(commitMessage);
				}
			}
			this.clearResource();
		}
	}
	
	
	
	private static final XidFactoryImpl xidFactoryImpl = new XidFactoryImpl();
	/**
	 * Binds at most one open transaction to each thread.
	 */
	private static final ThreadLocal<TransactionXid> localXid = new ThreadLocal<>();
	
	public static TransactionXid beginTrans(){
	    if(localXid.get()!=null){
	        throw new IllegalStateException("current thrad has already create a Trans");
	    }
	    return setTransactionXid();
	}
	
	/**
	 * The thread-local is cleared in finally, so the thread can begin a new transaction even when
	 * the commit phase failed or the coordinator was already gone.
	 */
	public static void endTrans(){
	    if(localXid.get()==null){
            throw new IllegalStateException("current thrad has not already create a Trans");
        }
        try {
        	TransCoordinator findAndRetTransCoordinator = findAndRetTransCoordinator(localXid.get());
			findAndRetTransCoordinator.startTrans();
        }catch (IllegalStateException ex){
        	LoggerService.info("current transactoin is over with transactoinXid:{}", localXid.get());
        	return;
        }catch(Exception e){
        	LoggerService.error("can not endTrans cause by:{}", e);
        	return;
		}
        finally {
	        localXid.remove();
        }
	}
	
	/**
	 * An explicit xid takes precedence over the thread's own. Unlike endTrans, this leaves the
	 * thread-local set.
	 */
	public static void rollbackTrans(TransactionXid xid){

        if(localXid.get()==null && xid == null){
            throw new IllegalStateException("current thrad has not already create a Trans");
        }
        try {
            if(xid!=null){
				findAndRetTransCoordinator(xid).notifyAllRollback();
            }else{
				findAndRetTransCoordinator(localXid.get()).notifyAllRollback();
            }
        }catch (IllegalStateException ex){
            LoggerService.info("current transactoin is over with transactoinXid:{}",xid);
        }catch (Exception e){
			LoggerService.error("can not rollbackTrans cause by :{} ", e);
        }
	}

    /**
     * Only checks that the calling thread has an open transaction.
     */
    public static void commitTrans(){
        if(localXid.get()==null){
            throw new IllegalStateException("current thrad has not already create a Trans");
        }
    }
	
	/**
	 * Returns the calling thread's xid, or null outside a transaction.
	 */
	public static TransactionXid isIsTrans(){
		return localXid.get();
	}
	
	private static TransactionXid setTransactionXid(){
		TransactionXid createGlobalXid = xidFactoryImpl.createGlobalXid();
		localXid.set(createGlobalXid);
		TransCoordinator tc = new TransCoordinator(createGlobalXid);
		transCoordinator.putIfAbsent(createGlobalXid, tc);
		return createGlobalXid;
	}
	
	private static final ConcurrentHashMap<TransactionXid, TransCoordinator> transCoordinator = new ConcurrentHashMap<>();
	
	public static TransCoordinator findAndRetTransCoordinator(TransactionXid xid){
		TransCoordinator tcor = transCoordinator.get(xid);
		if(tcor == null){
			throw new IllegalStateException(String.format("can not find TransCoordinator with TransactionXid:%s", xid));
		}
		return tcor;
	}

	/**
	 * Does nothing outside a transaction or for an empty map. Only keys that are
	 * TransactionableTaskPair are enlisted, and after startTrans they are ignored.
	 */
	public static void submitTransTask(Map<TaskPair, TaskClient> endpointMapper) {
		TransactionXid transactionXid = localXid.get();
		if(transactionXid == null){
			return ;
		}
		if(!GenericsUtils.notNullAndEmpty(endpointMapper)){
			return ;
		}
		for (Map.Entry<TaskPair, TaskClient> entry : endpointMapper.entrySet()) {
			TaskPair key = entry.getKey();
			TaskClient value = entry.getValue();
			if(key instanceof TransactionableTaskPair){
				TransCoordinator findAndRetTransCoordinator = findAndRetTransCoordinator(transactionXid);
				findAndRetTransCoordinator.addTaskClient((TransactionableTaskPair)key, value);
			}
		}
	}

	/**
	 * May block inside ackSucc until endTrans starts the transaction. Throws IllegalStateException
	 * once the coordinator has been removed.
	 */
	public static void notifySuccAck(TransactionXid gettXid) {
		findAndRetTransCoordinator(gettXid).ackSucc();
	}

	public static void notifyFailAck(TransactionXid gettXid) {
		findAndRetTransCoordinator(gettXid).ackFail();
	}

	
}
