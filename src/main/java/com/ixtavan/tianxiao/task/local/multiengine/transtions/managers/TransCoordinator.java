/*
 * Runs a two-phase commit for one transaction id across task clients, with static helpers that
 * bind a transaction to the calling thread. beginTrans stores a new id in a ThreadLocal and
 * registers a coordinator in a static map. submitTransTask adds each transactional task, and
 * endTrans then blocks until every task has acked or the timeout passes. Acks reach the
 * coordinator by id through notifySuccAck and notifyFailAck. Commit or rollback is sent one-way to
 * remote clients and run directly for the local client, after which the coordinator leaves the
 * map.
 */
package com.ixtavan.tianxiao.task.local.multiengine.transtions.managers;

import com.ixtavan.tianxiao.task.local.common.TaskPair;
import com.ixtavan.tianxiao.task.local.multiengine.endpoint.HostConf;
import com.ixtavan.tianxiao.task.local.multiengine.task.TransactionableTaskPair;
import com.ixtavan.tianxiao.task.local.multiengine.transport.client.TaskClient;
import com.ixtavan.tianxiao.task.local.multiengine.transport.dto.Signal;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.MessageFactory;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.msgs._2pcCommitMessage;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.msgs._2pcRollbackMessage;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.task.TransMultiTask;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.xid.TransactionXid;
import com.ixtavan.tianxiao.task.local.multiengine.transtions.xid.XidFactoryImpl;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.bean.LoggerService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class TransCoordinator {

	
	/**
	 * A task mapped to this exact instance is committed or rolled back in-process instead of over
	 * the network.
	 */
	public static final TaskClient LOCAL_TASK_CLIENT = new TaskClient();
	
	
	public TransCoordinator(TransactionXid xid) {
		this.xid = xid;
	}
	
	/** 事务提交最长等待时间   **/
	public static final long WAIT_ALL_OVER_TIMEOUT = 60_000L;
	
	private TransactionXid xid ;
	
	/**
	 * One-shot flag claimed by whichever of commit or rollback runs first; once it is true, both
	 * paths and later success acks do nothing.
	 */
	private volatile AtomicBoolean isFailure = new AtomicBoolean(false);
	
	private volatile boolean isBeginTrans = false ;
	
	/**
	 * Holds success acks until startTrans has built endSignal; clearResource also releases it so
	 * waiting ack threads can return.
	 */
	private CountDownLatch beginSignal = new CountDownLatch(1);
	
	/**
	 * Expected ack count, raised on every accepted addTaskClient call, even one for a task pair
	 * already in the map.
	 */
	private AtomicInteger ackCount = new AtomicInteger(0);
	
	/**  任务提交的host  **/
	private  ConcurrentHashMap<TransactionableTaskPair, TaskClient> taskClients = new ConcurrentHashMap<>();
	
	/** 直到所有的Ack请求都返回 才执行all commit **/
	private CountDownLatch endSignal = null ;
	
	
	/**
	 * 事务开始后不再接受新的任务。
	 */
	public void addTaskClient(TransactionableTaskPair taskPair, TaskClient taskEndpoint) {
		if(isBeginTrans){
			return ;
		}
		LoggerService.info("this.taskClients is null:{} and taskPair is:{} and taskEndpoint is:{} ",taskClients,taskPair,taskEndpoint);
		taskClients.putIfAbsent(taskPair, taskEndpoint);
		ackCount.incrementAndGet();
	}

	/**
	 * endSignal must exist before beginSignal opens, because released ackSucc threads count it
	 * down at once. With three tasks added, endSignal starts at 3 and commit needs three success
	 * acks. This blocks the endTrans caller.
	 */
	void startTrans(){
		isBeginTrans = true;
		endSignal = new CountDownLatch(ackCount.get());
		beginSignal.countDown();
		waitForAllAck();
	}
	
	private void waitForAllAck(){
		boolean isOverSucc = false ; 
		try {
			LoggerService.info("endSignal is:{} ",endSignal);
			// Returns false if the count has not reached zero after one minute.
			isOverSucc = endSignal.await(WAIT_ALL_OVER_TIMEOUT,TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			// Interruption counts as failure, like a timeout: isOverSucc stays false.
		}
		if(!isOverSucc){
			// rollback is sent and commit is skipped
			notifyAllRollback();
		}
		
		LoggerService.info("isOverSucc :{} and isFailure:{} and this.xid is:{} ",isOverSucc,isFailure,xid);
		
		// 所有任务准备完毕，通知commit
		if(isOverSucc&& isFailure.compareAndSet(false, true)){
			// Commit runs only when waiting finished and it claims isFailure before ackFail or a
			// rollback does.
			notifyAllCommit();
		}
	}
	
	/**
	 * Waits at the gate, then counts one ack unless the transaction has already been decided.
	 */
	private void ackSucc(){
		// 等待事务开始后再计数
		try {
			LoggerService.info("wait is begin : {} ",beginSignal);
			beginSignal.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} 
		if(isFailure.get()){
			return;
		}
		LoggerService.info("wait is begin over :{} ",endSignal.getCount());
		endSignal.countDown();
	}
	
	private void ackFail(){
		notifyAllRollback();
	}
	
	private void notifyAllCommit(){
		
		LoggerService.info(" ====== notify all to commit ====={} ",this.taskClients.values().size());
		_2pcCommitMessage request = MessageFactory.create2pcCommitMessage(xid);
		LoggerService.info("request.getType() is:{} ",request.getType());
		
		// Commit goes out once per host: two tasks on the same HostConf get one message.
		Set<HostConf> tces = new HashSet<HostConf>() ;
		List<TaskClient> taskClients = new ArrayList<TaskClient>(); 
		for (TaskClient endpoint : this.taskClients.values()) {
			if(!tces.contains(endpoint.getHostConf())){
				taskClients.add(endpoint);
				tces.add(endpoint.getHostConf());
			}
		}

		LoggerService.info("taskClients are:{} ",taskClients);
		
		for (TaskClient endpoint : taskClients) {
			if(endpoint == LOCAL_TASK_CLIENT){
				notifyLocalTransCommit();
			}else{
				Signal<_2pcCommitMessage> commitMessage = new Signal<_2pcCommitMessage>(request);
				commitMessage.setType(request.getType());
				LoggerService.info("commitMessage is:{} and host is:{} ",commitMessage,endpoint.getHostConf());
				endpoint.onewaySend(commitMessage);
			}
		}
		
		
		//释放相关资源
		clearResource();
		
	}
	
	/**
	 * Removes this coordinator from the static map, so later lookups by this id throw, and frees
	 * any ack threads still waiting at beginSignal.
	 */
	private void clearResource() {
		transCoordinator.remove(xid);
		beginSignal.countDown();
	}

	private void notifyLocalTransCommit() {
		// registerTransaction returns the task already registered for this id, or registers a new
		// one.
		TransMultiTask registerTransaction = TransManager.registerTransaction(xid);
		if(registerTransaction!= null){
			registerTransaction.commit();
		}
	}
	
	private void notifyLocalTransRollback() {
		TransMultiTask registerTransaction = TransManager.registerTransaction(xid);
		if(registerTransaction!= null){
			registerTransaction.rollback();
		}
	}
	
	private  void notifyAllRollback(){
		if( isFailure.compareAndSet(false,  true)){ //保证回滚只执行一次
			LoggerService.info("this.isFailure:{} ",isFailure);
			_2pcRollbackMessage request = MessageFactory.create2pcRollbackMessage(xid);
			// Rollback is sent once per mapped task, so a host with several tasks receives several
			// messages.
			for (TaskClient endpoint : taskClients.values()) {
				if(endpoint == LOCAL_TASK_CLIENT){
					notifyLocalTransRollback();
				}else{
					Signal<_2pcRollbackMessage> rollbackMessage = new Signal<_2pcRollbackMessage>(request);
					rollbackMessage.setType(request.getType());
					endpoint.onewaySend(rollbackMessage);
				}
			}
			
			clearResource();
		}

	}
	

	
	private static final XidFactoryImpl xidFactoryImpl = new XidFactoryImpl();
	
    /**
     * Binds at most one transaction to each thread; other threads do not see it.
     */
    private static final ThreadLocal<TransactionXid> localXid = new ThreadLocal<>();
	
	/**
	 * 事务不能传递
	 */
    public static TransactionXid beginTrans(){
    	if(localXid.get() != null){
    		throw new IllegalStateException("current thrad has already create a Trans");
    	}
    	return setTransactionXid();
    }
    
    
    public static void endTrans(){
    	if(localXid.get() == null){
    		throw new IllegalStateException("current thrad has not already create a Trans");
    	}
    	try{
    		TransCoordinator findAndRetTransCoordinator = findAndRetTransCoordinator(localXid.get());
    		findAndRetTransCoordinator.startTrans();
    	}catch(IllegalStateException ex  ){
    		// Reaching here means the coordinator is gone because the transaction was already
    		// decided.
    		LoggerService.info("current transactoin is over with transactoinXid:{}",localXid.get());
    		return ;
    	}catch (Exception e) {
			LoggerService.error("can not endTrans cause by:{}",e);
		}finally{
			// The binding is removed in every case, so the thread can begin a new transaction.
			localXid.remove();
		}
    	
    }
    

    /**
     * An explicit xid wins over the thread's own one; unlike endTrans, the thread binding is left
     * in place.
     */
    public static void rollbackTrans(TransactionXid xid) {
		if(localXid.get() == null && xid == null){
    		throw new IllegalStateException("current thrad has not already create a Trans");
    	}
		try{
			if(xid != null){
				findAndRetTransCoordinator(xid).notifyAllRollback();
    		}else{
    			findAndRetTransCoordinator(localXid.get()).notifyAllRollback();
    		}
    	}catch(IllegalStateException ex){//找不到协调者
    		LoggerService.info("current transactoin is over with transactoinXid:{}",xid);
    		return ;
    	}
    	catch (Exception e) { 
    		LoggerService.error("can not rollbackTrans cause by :{} ",e);
		}
	}

    
    public static void commitTrans(){    	
    	if(localXid.get() == null){
    		throw new IllegalStateException("current thrad has not already create a Trans");
    	}
    }
	
    /**
     * Returns the calling thread's transaction id, or null when none is open.
     */
    public static TransactionXid isIsTrans(){    	   	
    	return localXid.get();
    }
    
	
	private static TransactionXid setTransactionXid(){
		TransactionXid xid = xidFactoryImpl.createGlobalXid();
		localXid.set(xid);
		TransCoordinator coordinator = new TransCoordinator(xid);
		transCoordinator.putIfAbsent(xid, coordinator);
    	return xid;
	}
	
	/**
	 * 分布式管理者
	 */
	private static final ConcurrentHashMap<TransactionXid, TransCoordinator> transCoordinator = new ConcurrentHashMap<>();

	
    /**
     * Throws when the id is unknown, including after commit or rollback; endTrans and
     * rollbackTrans catch this as "transaction over".
     */
    public static TransCoordinator findAndRetTransCoordinator(TransactionXid xid) {
    	TransCoordinator tcor = transCoordinator.get(xid);
    	if(tcor == null){
    		throw new IllegalStateException(String.format("can not find TransCoordinator with TransactionXid:%s",xid));
    		
    	}
    	return tcor;
    }
    

	/**
	 * Only TransactionableTaskPair entries join, and only when the calling thread has an open
	 * transaction.
	 */
	public static void submitTransTask(Map<TaskPair, TaskClient> endpointMapper) {
		TransactionXid transactionXid = localXid.get();
		if(transactionXid != null && GenericsUtils.notNullAndEmpty(endpointMapper)){
			for (Entry<TaskPair, TaskClient> entry : endpointMapper.entrySet()) {
				TaskPair key = entry.getKey();
				TaskClient value = entry.getValue();
				if(key instanceof TransactionableTaskPair ){
					TransCoordinator findAndRetTransCoordinator = findAndRetTransCoordinator(transactionXid);
					findAndRetTransCoordinator.addTaskClient((TransactionableTaskPair)key, value);
				}
			}
		}
	
	}



	public static void notifySuccAck(TransactionXid gettXid) {
		findAndRetTransCoordinator(gettXid).ackSucc();
	}



	public static void notifyFailAck(TransactionXid gettXid) {
		findAndRetTransCoordinator(gettXid).ackFail();;
	}
	
}
