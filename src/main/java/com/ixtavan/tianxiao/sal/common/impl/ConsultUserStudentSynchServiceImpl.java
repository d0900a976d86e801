/*
 * Runs deduplicated sync tasks on a fixed thread pool. A submission stores the task in markCache
 * under its mark and puts only the mark on the queue. Eighty workers take marks, run the cached
 * task and flag it ended. A cleaner thread evicts ended and expired entries every 20 seconds. A
 * mark therefore blocks resubmission until its task has finished and its interval has passed. The
 * shared lock makes the cleaner's check-and-remove and a submitter's replace of an expired entry
 * run one at a time. stopSyncTasks and resStart tear down the pool and rebuild it around the same
 * queue and map.
 */
package com.ixtavan.tianxiao.sal.common.impl;

import com.ixtavan.tianxiao.sal.common.api.ConsultUserStudentSynchService;
import com.ixtavan.tianxiao.sal.common.api.abstracts.AbstractTaskData;
import com.ixtavan.tianxiao.sal.common.enums.CustomType;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ConsultUserStudentSynchServiceImpl implements ConsultUserStudentSynchService {

    private static final Logger log = LoggerFactory.getLogger(ConsultUserStudentSynchServiceImpl.class);

    /**
     * Sentinel value put on the queue to make a worker return instead of looking up a task.
     */
    public static final String TASK_OVER_SIGNAL = "[]fd4354rfjjj_Rezar_gfirewncjfladsf___Over_fdsfds";

    /**
     * Number of worker threads; the pool is created one larger so the cleaner also gets a thread.
     */
    private static final int THREAD_SIZE = 80;

    /**
     * Holds at most 100 pending marks; add on a full queue throws instead of blocking.
     */
    private final ArrayBlockingQueue<String> taskQueues = new ArrayBlockingQueue<>(100);

    /**
     * Maps each mark to its task; an entry stays while the task is queued, running, or ended but
     * not yet evicted, and its presence is what rejects duplicates.
     */
    private final ConcurrentHashMap<String, AbstractTaskData> markCache = new ConcurrentHashMap<>(100, 0.2f);

    private ExecutorService executorService = Executors.newFixedThreadPool(THREAD_SIZE + 1);

    /**
     * Taken around the cleaner's read-then-remove and around the submitter's replace, so neither
     * acts on an entry the other is changing.
     */
    private final Lock lock = new ReentrantLock();

    /**
     * Workers and the cleaner start as soon as the object is constructed.
     */
    public ConsultUserStudentSynchServiceImpl() {
        initTaskExecutors();
    }

    /**
     * 初始化（启动） 任务执行线程
     */
    private void initTaskExecutors() {
        for (int i = 0; i < THREAD_SIZE; i++) {
            executorService.execute(new SyncSameTask(taskQueues, markCache));
        }
        executorService.execute(new Runnable() {
            public void run() {
                log.info("clear threa is run ");
                // The loop runs until the pool is shut down; each pass walks a weakly consistent
                // key enumeration, so keys added during a scan may only be seen on the next pass.
                while (!executorService.isShutdown() && !Thread.currentThread().isInterrupted()) {
                    Enumeration<String> keys = markCache.keys();
                    while (keys.hasMoreElements()) {
                        String nextElement = keys.nextElement();
                        lock.lock();
                        try {
                            final AbstractTaskData abstractTaskData = markCache.get(nextElement);
                            // Only a task that has finished and whose startTime is older than its
                            // interval is removed; a running task or one that ended recently keeps
                            // its mark.
                            if (abstractTaskData.isEnd() && abstractTaskData.isExpired()) {
                                // 移除执行完毕的过期任务
                                log.info("remove the execute over and expired taskData which mark is : {}  ", abstractTaskData.getMark());
                                markCache.remove(nextElement);
                            } else {
                                // 没有执行完毕或尚未过期
                                log.info("the task which mark :{} not execute over and expired", abstractTaskData.getMark());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            lock.unlock();
                        }
                    }

                    try {
                        TimeUnit.SECONDS.sleep(20);
                    } catch (InterruptedException e) {
                        log.debug("encount a InterruptedException while clear endTaskData ");
                    }
                }
            }
        });
    }

    /**
     * 主要方法的实现思想 使用 map 实现 去重 使用 queue 存储任务标记
     */
    @Override
    public void syncConsultAndStudentDataProplem(Long customId, String mobile, CustomType customType, AbstractTaskData taskData) {
        log.info("sync the same mobile between consultUser with student");

        // A null task is dropped without queueing anything.
        if (taskData == null) {
            return;
        }
        taskData.setCustomId(customId);
        taskData.setMobile(mobile);
        taskData.setCustomType(customType);
        // startTime is set before insertion, so expiry is counted from this submission.
        taskData.setStartTime(System.currentTimeMillis());
        // 第一次add,将 AbstractTaskData 的markCache中没有的taskMark创建
        AbstractTaskData putIfAbsent = markCache.putIfAbsent(taskData.getMark(), taskData);
        log.info("putIfAbsent is : {} with customeId : {} ", putIfAbsent, customId);

        if (putIfAbsent != null) {
            // 当 putIfAbsent 不为空，说明存在 taskMark 对应的 AbstractTaskData
            if (putIfAbsent == taskData) {
                // 判断是否是 同一个 AbstractTaskData 对象
                log.info("same taskData is in queue already:{} ", taskData.getMark());
                return;
            }
            if (!putIfAbsent.isEnd()) {
                // 任务执行没有完成
                log.info("current task has add to queue and not execute over :{}", taskData.getMark());
                return;
            }

            if (!putIfAbsent.isExpired()) {
                // 在同步周期内 ， 或者 刚刚执行完 任务没被及时移除
                log.info("current task has add to queue throught execute over but not expired :{}", taskData.getMark());
                return;
            }
            lock.lock();
            // putIfAbsent 已经执行完毕且已过期，但未被清理线程及时移除，用新任务替换
            try {
                log.info("current task has execute over and expired but not remove by clear thread , so will reset new task to execute:{}", taskData.getMark());
                // replace succeeds only if the map still holds the old entry; if the cleaner
                // removed it or another caller swapped it first, this request returns without
                // queueing.
                if (!markCache.replace(taskData.getMark(), putIfAbsent, taskData)) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        }

        // Reached for a new mark and for a replaced expired one. When 100 marks are pending, add
        // throws IllegalStateException, the request is logged and its mark is released.
        try {
            taskQueues.add(taskData.getMark());
            log.info("add new task to execute : {} ", taskData.getMark());
        } catch (Exception e) {
            markCache.remove(taskData.getMark(), taskData);
            log.info("can not insert new sync task caus by full task queue ,and will execute at next request time ", e.getCause());
        }
    }

    @Override
    public void resStart() {
        // Stops the current pool, then builds a new one of the same size and starts fresh workers
        // and a cleaner on the same queue and map.
        stopSyncTasks();
        executorService = Executors.newFixedThreadPool(THREAD_SIZE + 1);
        initTaskExecutors();
    }

    @Override
    public void stopSyncTasks() {
        log.info("shutdown executorService and clear queue");
        // shutdownNow interrupts running threads and returns the submitted runnables that never
        // started.
        List<Runnable> pendingTasks = executorService.shutdownNow();
        List<String> droppedMarks = new ArrayList<>();
        // Queued marks are drained and their map entries dropped, so those customers can be
        // submitted again later.
        taskQueues.drainTo(droppedMarks);
        for (String droppedMark : droppedMarks) {
            markCache.remove(droppedMark);
        }
        // Adds one stop signal for each never-started runnable that shutdownNow returned.
        for (int i = 0; i < pendingTasks.size(); i++) {
            // 发送 终止信号 给任务执行线程
            taskQueues.add(TASK_OVER_SIGNAL);
        }
        log.info("task executor shutdown over ");
    }

    /**
     * Worker loop: it blocks on take, exits on the stop signal or on interruption, and otherwise
     * looks up and runs the task for the mark.
     */
    static class SyncSameTask implements Runnable {

        private BlockingQueue<String> taskQueues;
        private ConcurrentHashMap<String, AbstractTaskData> markCache;

        public SyncSameTask(BlockingQueue<String> taskQueues, ConcurrentHashMap<String, AbstractTaskData> markCache) {
            this.taskQueues = taskQueues;
            this.markCache = markCache;
        }

        @Override
        public void run() {
            log.info("current is run {} ", Thread.currentThread().getName());
            while (!Thread.currentThread().isInterrupted()) {
                AbstractTaskData taskData = null;
                try {
                    String takeKey = taskQueues.take();
                    log.info("take key : {} ", takeKey);
                    if (takeKey != null && takeKey.equals(TASK_OVER_SIGNAL)) {
                        log.info("receiver a signal to stop current thread :{}  ", Thread.currentThread().getName());
                        return;
                    }
                    // If the entry for the mark is already gone, taskData is null and run() throws
                    // a NullPointerException, which is logged by the RuntimeException handler.
                    taskData = markCache.get(takeKey);
                    taskData.run();
                } catch (InterruptedException e) {
                    log.warn("interrupt while consume AbstractTaskData");
                    break;
                } catch (RuntimeException e) {
                    log.error("encount a exception while execute AbstractTaskData", e);
                } finally {
                    // Setting end in finally means a task that threw also counts as finished, so
                    // once its interval has passed it can be evicted or replaced.
                    if (taskData != null) {
                        taskData.setEnd(true);
                    }
                }
            }
        }
    }
}
