/*
 * Coordinates a two-phase commit for one transaction id across local and remote task clients. A
 * thread calls beginTrans, which puts a new xid in a ThreadLocal and registers a coordinator in a
 * static map. submitTransTask then adds the transactional task pairs and their clients, and
 * endTrans calls startTrans, which waits up to 60 seconds for every success ack. Success acks from
 * other threads wait on beginSignal and count endSignal down, while a failure ack or rollbackTrans
 * runs notifyAllRollback. Both the commit path and the rollback path must flip isFailure from
 * false to true, so at most one of them runs. Either outcome removes the coordinator from the map,
 * after which lookups for that xid throw IllegalStateException.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.transtions.managers;

import com.ixtavan.tianxiao.task.local.common.TaskPair;
import com.ixtavan.tianxiao.task.remote.multiengine.endpoint.HostConf;
import com.ixtavan.tianxiao.task.remote.multiengine.task.TransactionableTaskPair;
import com.ixtavan.tianxiao.task.remote.multiengine.transport.client.TaskClient;
import com.ixtavan.tianxiao.task.remote.multiengine.transport.dto.Signal;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.MessageFactory;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.msgs._2pcCommitMessage;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.msgs._2pcRollbackMessage;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.task.TransMultiTask;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.xid.TransactionXid;
import com.ixtavan.tianxiao.task.remote.multiengine.transtions.xid.XidFactoryImpl;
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

/**
 * 事务管理器,管理事务提交,回滚,收集ack信息(通知其它所有commit,rollback,)
 */
public class TransCoordinator {

	//本地 task 远程client的占位符
	public static final TaskClient LOCAL_TASK_CLIENT = new TaskClient();
	/**
	 * 60 seconds; if not every ack arrives in that time, await returns false and waitForAllAck
	 * rolls back.
	 */
	public static final long WAIT_ALL_OVER_TIMEOUT = 60000L;

	//当前事务id
	private TransactionXid xid;
	//事务是否已结束(已提交或已回滚)
	private volatile AtomicBoolean isFailure = new AtomicBoolean(false);

	/**
	 * Set by startTrans; once true, addTaskClient ignores further tasks.
	 */
	private volatile boolean isBeginTrans = false;
	//通知所有任务切换到 commit 阶段,唤醒所有wait的任务
	private CountDownLatch beginSignal = new CountDownLatch(1);
	//事务任务数计数器
	private AtomicInteger ackCount = new AtomicInteger(0);
	//事务任务与其客户端的映射
	private ConcurrentHashMap<TransactionableTaskPair, TaskClient> taskClients = new ConcurrentHashMap<>();
	//等待所有任务ack 或 失败
	private CountDownLatch endSignal = null;

	public TransCoordinator(TransactionXid xid) {
		this.xid = xid;
	}

	public void addTaskClient(TransactionableTaskPair taskPair, TaskClient taskEndpoint) {
		if (isBeginTrans) {
			return;
		}
		LoggerService.info("this.taskClients is null:{} and taskPair is:{} and taskEndpoint is:{} ", taskClients,
				taskPair, taskEndpoint);
		// ackCount grows on every call even when putIfAbsent keeps an existing mapping, so the
		// latch expects one ack per call.
		taskClients.putIfAbsent(taskPair, taskEndpoint);
		ackCount.incrementAndGet();
	}

	/**
	 * Closes registration first, then sizes endSignal from ackCount before releasing beginSignal,
	 * so waiting ackSucc threads find the latch already built. Example: after two tasks are added,
	 * endSignal starts at 2 and two ackSucc calls release the wait.
	 */
	void startTrans() {
		isBeginTrans = true;
		endSignal = new CountDownLatch(ackCount.get());
		beginSignal.countDown();
		waitForAllAck();
	}

	/**
	 * 等待所有Task的ack回复，收到ack success和当前线程没有异常则通知所有task都commit
	 * 收到所有task的ack success 但是当前线程异常则通知所有task都rollback，
	 * 或有一个task的ack failure 则 通知所有task都rollback
	 */
	private void waitForAllAck() {
		boolean isOverSucc = false;
		try {
			LoggerService.info("endSignal is:{} ", endSignal);
			isOverSucc = endSignal.await(WAIT_ALL_OVER_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			// After an interrupt isOverSucc stays false, so the else branch below calls
			// notifyAllRollback again; the second call does nothing because isFailure is already
			// set.
			notifyAllRollback();
		}
		LoggerService.info("isOverSucc :{} and isFailure:{} and this.xid is:{} ", isOverSucc, isFailure, this.xid);
		// A failure ack that arrived while waiting has set isFailure, which blocks the commit
		// here; commit claims isFailure so a later rollback does not run.
		if (isOverSucc && isFailure.compareAndSet(false, true)) {
			notifyAllCommit();
		} else {
			notifyAllRollback();
		}
	}

	/**
	 * 当前事务任务提交成功,如果所有的都成功则执行提交操作
	 */
	private void ackSucc() {
		try {
			LoggerService.info("wait is begin : {} ", beginSignal);
			// Blocks an early ack until startTrans or a rollback opens beginSignal, so the ack is
			// not counted against a latch that does not exist yet.
			beginSignal.await();
		} catch (InterruptedException e) {
			// The interrupt is only printed, and the method still goes on to count down.
			e.printStackTrace();
		}
		// endSignal is still null when a rollback opened beginSignal before startTrans ran; in
		// that case the ack is dropped.
		if (endSignal != null) {
			LoggerService.info("wait is begin over :{} ", endSignal.getCount());
			endSignal.countDown();
		}
	}

	/**
	 * 当前事务任务提交失败,所有的提交回滚操作
	 */
	private void ackFail() {
		//同步执行当前线程
		notifyAllRollback();
	}

	/**
	 * 通知所有节点commit
	 */
	private void notifyAllCommit() {
		LoggerService.info(" ====== notify all to commit ====={} ", this.taskClients.values().size());
		_2pcCommitMessage request = MessageFactory.create2pcCommitMessage(xid);
		LoggerService.info("request.getType() is:{} ", request.getType());
		// Sends one commit per distinct host. Example: three tasks on two hosts produce two
		// messages.
		Set<HostConf> tces = new HashSet<>();
		List<TaskClient> taskClients = new ArrayList<>();
		for (TaskClient endpoint : this.taskClients.values()) {
			if (!tces.contains(endpoint.getHostConf())) {
				taskClients.add(endpoint);
				tces.add(endpoint.getHostConf());
			}
		}
		LoggerService.info("taskClients are:{} ", taskClients);
		for (TaskClient endpoint : taskClients) {
			// Compared by identity with the placeholder; the local commit runs synchronously on
			// this thread instead of over the network.
			if (endpoint == LOCAL_TASK_CLIENT) {
				notifyLocalTransCommit();
				continue;
			}
			Signal<_2pcCommitMessage> commitMessage = new Signal<_2pcCommitMessage>(request);
			commitMessage.setType(request.getType());
			LoggerService.info("commitMessage is:{} and host is:{} ", commitMessage, endpoint.getHostConf());
			//TODO 通知回复的不成功，可加重试机制
			endpoint.onewaySend(commitMessage);
		}
		clearResource();
	}

	/**
	 * 清除资源
	 */
	private void clearResource() {
		// After removal, notifySuccAck, notifyFailAck and rollbackTrans for this xid throw
		// IllegalStateException from findAndRetTransCoordinator.
		transCoordinator.remove(xid);
	}

	/**
	 * 通知本地事务提交
	 */
	private void notifyLocalTransCommit() {
		// registerTransaction returns the task group already stored for xid, or registers a new
		// one.
		TransMultiTask registerTransaction = TransManager.registerTransaction(xid);
		if (registerTransaction != null) {
			registerTransaction.commit();
		}
	}

	/**
	 * 通知本地事务回滚
	 */
	private void notifyLocalTransRollback() {
		TransMultiTask registerTransaction = TransManager.registerTransaction(xid);
		if (registerTransaction != null) {
			registerTransaction.rollback();
		}
	}

	/**
	 * 通知所有节点rollback
	 */
	private void notifyAllRollback() {
		// The compareAndSet lets the rollback body run at most once, and never after the commit
		// path has claimed the flag.
		if (isFailure.compareAndSet(false, true)) {
			LoggerService.info("this.isFailure:{} ", this.isFailure);
			// wakes the acks waiting for endTrans and endTrans waiting for the acks
			beginSignal.countDown();
			// Drains the latch to zero so that startTrans stops waiting at once.
			while (endSignal != null && endSignal.getCount() > 0) {
				endSignal.countDown();
			}
			_2pcRollbackMessage request = MessageFactory.create2pcRollbackMessage(xid);
			// Unlike commit, this sends to every mapped client without grouping by host, and it
			// runs the local rollback once for each local entry.
			for (TaskClient endpoint : taskClients.values()) {
				if (endpoint == LOCAL_TASK_CLIENT) {
					notifyLocalTransRollback();
					continue;
				}
				Signal<_2pcRollbackMessage> rollbackMessage = new Signal<_2pcRollbackMessage>(request);
				rollbackMessage.setType(request.getType());
				endpoint.onewaySend(rollbackMessage);
			}
			clearResource();
		}
	}

	/**
	 * One factory is shared by all threads to create global xids.
	 */
	private static final XidFactoryImpl     xidFactoryImpl = new XidFactoryImpl();
	/**因此虽然不能把TransactionXid设置为业务线程的实例变量但是可以把它设置为ThreadLocal**/
	private static final ThreadLocal<TransactionXid> localXid       = new ThreadLocal<TransactionXid>();

	/**
	 * 需要显示支持异常且不做任何处理向上抛出
	 * 开始事务
	 */
	public static TransactionXid beginTrans() {
		// Each thread may hold only one open transaction, so nested begins are rejected.
		if (localXid.get() != null) {
			throw new IllegalStateException("current thrad has already create a Trans");
		}
		return setTransactionXid();
	}

	/**
	 * 结束事务(不支持异常),执行commit动作,如有异常则记录日志
	 */
	public static void endTrans() {
		// Requires a prior beginTrans on this same thread.
		if (localXid.get() == null) {
			throw new IllegalStateException("current thrad has not already create a Trans");
		}
		try {
			TransCoordinator findAndRetTransCoordinator = findAndRetTransCoordinator(localXid.get());
			findAndRetTransCoordinator.startTrans();
		} catch (IllegalStateException ex) {
			LoggerService.info("current transactoin is over with transactoinXid:{}", localXid.get());
		} catch (Exception e) {
			LoggerService.error("can not endTrans cause by:{}", e);
			//不支持抛出异常
		}finally {
			// The ThreadLocal is cleared whatever the outcome, so the thread can begin a new
			// transaction.
			localXid.remove();
		}
	}

	/**
	 * 手动回滚事务（不支持异常,如有异常则记录日志）
	 * @param xid 异步操作的事务Id
	 */
	public static void rollbackTrans(TransactionXid xid) {
		// An explicit xid takes priority, which lets other threads roll back a transaction they do
		// not hold.
		if (localXid.get() == null && xid == null) {
			throw new IllegalStateException("current thrad has not already create a Trans");
		}
		try {
			if (xid != null) {
				findAndRetTransCoordinator(xid).notifyAllRollback();
			} else {
				findAndRetTransCoordinator(localXid.get()).notifyAllRollback();
			}
		} catch (IllegalStateException ex) {
			LoggerService.info("current transactoin is over with transactoinXid:{}", xid);
		} catch (Exception e) {
			LoggerService.error("can not rollbackTrans cause by :{} ", e);
			//不支持抛出异常
		}
	}

	/**
	 * 手动提交事务
	 */
	public static void commitTrans() {
		if (localXid.get() == null) {
			throw new IllegalStateException("current thrad has not already create a Trans");
		}
	}

	/**
	 * Returns the current thread's xid, or null when it has no open transaction.
	 */
	public static TransactionXid isIsTrans() {
		return localXid.get();
	}

	/**
	 * 创建TransactionXid
	 */
	private static TransactionXid setTransactionXid() {
		//创建 transcationID 放入ThreadLocal
		TransactionXid createGlobalXid = xidFactoryImpl.createGlobalXid();
		localXid.set(createGlobalXid);
		//初始化 TransCoordinator
		TransCoordinator tc = new TransCoordinator(createGlobalXid);
		// Registered under the new xid so that threads given only the xid can find this
		// coordinator.
		transCoordinator.putIfAbsent(createGlobalXid, tc);
		return createGlobalXid;
	}

	/**一个事务维持一个transCoordinator对象供多线程使用**/
	private static final ConcurrentHashMap<TransactionXid, TransCoordinator> transCoordinator = new ConcurrentHashMap<>();

	/**
	 * 获取 事务管理器
	 *
	 * @param xid 事务Id
	 * @return TransCoordinator
	 */
	public static TransCoordinator findAndRetTransCoordinator(TransactionXid xid) {
		TransCoordinator tcor = TransCoordinator.transCoordinator.get(xid);
		if (tcor == null) {
			throw new IllegalStateException(
					String.format("can not find TransCoordinator with TransactionXid:%s", xid));
		}
		return tcor;
	}

	/**
	 * 添加事务 task client
	 */
	public static void submitTransTask(Map<TaskPair, TaskClient> endpointMapper) {
		TransactionXid transactionXid = localXid.get();
		// Does nothing when the thread has no transaction or when notNullAndEmpty rejects the map.
		if (transactionXid == null || !GenericsUtils.notNullAndEmpty(endpointMapper)) {
			return;
		}
		for (Map.Entry<TaskPair, TaskClient> entry : endpointMapper.entrySet()) {
			TaskPair key = entry.getKey();
			TaskClient value = entry.getValue();
			// Only TransactionableTaskPair keys join the transaction; other pairs are skipped.
			if (key instanceof TransactionableTaskPair) {
				TransCoordinator findAndRetTransCoordinator = findAndRetTransCoordinator(transactionXid);
				findAndRetTransCoordinator.addTaskClient((TransactionableTaskPair) key, value);
			}
		}
	}

	/**
	 * 通知指定的 事务任务成功
	 *
	 * @param gettXid ACK信息对应的事务id
	 */
	public static void notifySuccAck(TransactionXid gettXid) {
		// Throws IllegalStateException if the transaction has already ended.
		TransCoordinator findAndRetTransCoordinator = findAndRetTransCoordinator(gettXid);
		findAndRetTransCoordinator.ackSucc();
	}

	/**
	 * 通知指定事务任务失败
	 *
	 * @param gettXid 失败任务ACK对应的事务id
	 */
	public static void notifyFailAck(TransactionXid gettXid) {
		TransCoordinator findAndRetTransCoordinator = findAndRetTransCoordinator(gettXid);
		findAndRetTransCoordinator.ackFail();
	}

}
