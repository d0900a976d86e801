package com.ixtavan.doorgod.sal.cache.service;

/**
 * The DoorGod session cache: login key to the user's JSON.
 */
public interface CacheClient {

    Object get(String key);

    void set(String key, Object value, int timeoutSeconds);
}
