package com.ixtavan.tianxiao.biz.marketing.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs a batch of tasks side by side (e.g. one SMS per mobile) and waits for all of them.
 */
public final class CompletionableExecutor {

    private static final ExecutorService POOL = Executors.newFixedThreadPool(8, r -> {
        Thread thread = new Thread(r, "marketing-batch");
        thread.setDaemon(true);
        return thread;
    });

    private CompletionableExecutor() {
    }

    /** The tasks' results in the tasks' order; a task that throws fails the batch. */
    public static <T> List<T> executeTasks(Collection<? extends Callable<T>> tasks)
            throws InterruptedException, ExecutionException {
        List<T> results = new ArrayList<>(tasks.size());
        for (Future<T> future : POOL.invokeAll(tasks)) {
            results.add(future.get());
        }
        return results;
    }
}
