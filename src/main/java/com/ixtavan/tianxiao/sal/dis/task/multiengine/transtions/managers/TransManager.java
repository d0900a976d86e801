/*
 * Holds a process-wide registry of TransMultiTask objects keyed by transaction xid, plus a shared
 * pool, created with size ten, that runs submitted tasks. TransCoordinator fetches entries through
 * registerTransaction to commit or roll back the local part of a transaction.
 */
package com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.managers;

import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.task.TransMultiTask;
import com.ixtavan.tianxiao.sal.dis.task.multiengine.transtions.xid.TransactionXid;
import com.ixtavan.tianxiao.sal.task.task.thread.DebuggableThreadPoolExecutor;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 协调者<br>
 * 队列执行协调者
 */
public class TransManager {
    private static final DebuggableThreadPoolExecutor waitCommitTaskExecutor = DebuggableThreadPoolExecutor.createWithFixedPoolSize("", 10);

    public static void runWaitCommitTask( Runnable runnable){
        waitCommitTaskExecutor.submit(runnable);
    }

    private static ConcurrentHashMap<TransactionXid,TransMultiTask> transactions  =new ConcurrentHashMap<>();

    /**
     * 注册事务
     */
    public static TransMultiTask registerTransaction(TransactionXid transcation){
        // A new TransMultiTask is built on every call but stored only when the xid has no entry
        // yet. Otherwise the existing one is returned, so concurrent callers share one instance.
        TransMultiTask taskMultiTask=new TransMultiTask(transcation);
        TransMultiTask putIfAbsent = transactions.putIfAbsent(transcation, taskMultiTask);
        TransMultiTask ret = putIfAbsent==null? taskMultiTask:putIfAbsent;
        return ret;
    }
    public static void unRegisterTransaction(TransactionXid transactionXid){
        transactions.remove(transactionXid);
    }

}
