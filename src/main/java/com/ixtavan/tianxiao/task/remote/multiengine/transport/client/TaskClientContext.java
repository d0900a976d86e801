package com.ixtavan.tianxiao.task.remote.multiengine.transport.client;

import com.ixtavan.tianxiao.task.local.policy.DefautExecutePolicy;
import com.ixtavan.tianxiao.task.remote.multiengine.transport.dto.Signal;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import io.netty.util.AttributeKey;

/**
 * The answers awaited by the task clients, by the client's session key and the request's sequence id.
 * An answer not come within the default policy's timeout fails with a TimeoutException.
 */
public class TaskClientContext {

    public static final AttributeKey<String> SESSION_ATTRIBUTE = AttributeKey.valueOf("taskClientSessionKey");

    private static final Map<String, CompletableFuture<Object>> results = new ConcurrentHashMap<>();

    static CompletableFuture<Object> waitSessionResult(String sessionKey, long seqId) {
        String key = key(sessionKey, seqId);
        CompletableFuture<Object> result = new CompletableFuture<>();
        results.put(key, result);
        result.orTimeout(DefautExecutePolicy.instance().getTimeout(), TimeUnit.MILLISECONDS)
                .whenComplete((answer, e) -> results.remove(key));
        return result;
    }

    public static void fillSessionResult(String sessionKey, Signal<?> signal) {
        CompletableFuture<Object> result = results.remove(key(sessionKey, signal.getSeqId()));
        if (result != null) {
            result.complete(signal.getMessage());
        }
    }

    private static String key(String sessionKey, long seqId) {
        return sessionKey + "#" + seqId;
    }
}
