/*
 * Creates daemon threads for an executor, each named by the factory's id, a colon and a number,
 * and each given the same fixed priority.
 */
package com.ixtavan.tianxiao.task.local.task.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Daemon threads named "name:n", with the given priority.
 */
public class NamedThreadFactory implements ThreadFactory {

    private final String id;

    private final int priority;

    /**
     * This counter is shared by every thread this factory makes, and getAndIncrement keeps names
     * unique under concurrent calls. For example, id "w" yields "w:1", then "w:2".
     */
    private final AtomicInteger n = new AtomicInteger(1);

    public NamedThreadFactory(String id) {
        this(id, Thread.NORM_PRIORITY);
    }

    public NamedThreadFactory(String id, int priority) {
        this.id = id;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, id + ":" + n.getAndIncrement());
        thread.setPriority(priority);
        // Daemon threads do not keep the JVM running once every non-daemon thread has ended.
        thread.setDaemon(true);
        return thread;
    }
}
