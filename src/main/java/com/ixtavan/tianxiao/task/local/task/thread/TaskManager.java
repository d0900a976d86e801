package com.ixtavan.tianxiao.task.local.task.thread;

/**
 * The task threads of this node. A transactional task holds its thread until the transaction ends, so
 * the pool is large.
 */
public class TaskManager {

    private static final int POOL_SIZE = 64;

    private static final DebuggableThreadPoolExecutor executor =
            DebuggableThreadPoolExecutor.createWithFixedPoolSize("task-worker", POOL_SIZE);

    public static void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * The share of task threads free now, from 0 (all busy) to 1 (all free); gossip spreads it as this
     * node's WEIGHT for choosing where remote tasks go.
     */
    public static double computeWeight() {
        return (POOL_SIZE - executor.getActiveCount()) / (double) POOL_SIZE;
    }
}
