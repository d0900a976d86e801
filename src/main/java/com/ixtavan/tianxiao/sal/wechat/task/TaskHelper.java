package com.ixtavan.tianxiao.sal.wechat.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The workers of the WeChat background jobs (e.g. FansSyncJob): two daemon threads "WECHAT_TASK_n".
 */
public final class TaskHelper {

    private static final TaskHelper INSTANCE = new TaskHelper();

    private final ExecutorService executor;

    private TaskHelper() {
        AtomicInteger n = new AtomicInteger();
        executor = Executors.newFixedThreadPool(2, runnable -> {
            Thread thread = new Thread(runnable, "WECHAT_TASK_" + n.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
    }

    public static TaskHelper getInstance() {
        return INSTANCE;
    }

    /** Queues the job; its Future. */
    public Future<?> addTask(Runnable task) {
        return executor.submit(task);
    }
}
