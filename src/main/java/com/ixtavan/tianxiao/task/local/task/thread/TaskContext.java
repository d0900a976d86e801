/*
 * Keeps one CompletableFuture per task name: register creates it, and result looks it up later.
 */
package com.ixtavan.tianxiao.task.local.task.thread;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The results of one submit, by task name.
 */
public class TaskContext {

    private final Map<String, CompletableFuture<Object>> results = new ConcurrentHashMap<>();

    CompletableFuture<Object> register(String taskName) {
        CompletableFuture<Object> future = new CompletableFuture<>();
        // Registering the same name again replaces the earlier future. An unregistered name gives
        // null from result.
        results.put(taskName, future);
        return future;
    }

    CompletableFuture<Object> result(String taskName) {
        return results.get(taskName);
    }
}
