package com.ixtavan.tianxiao.points.sal.service;

/**
 * Key-based lock. Each lock call should be paired with unlock on the same key in a finally block.
 */
public abstract class Lock {

    /**
     * lock
     * 
     * @param key String
     * @param value String
     * @param repeat retry times （distribute lock）
     * @param sleepTim millisecond （distribute lock）
     * @param expiretime to expire the key if deadlock appears（millisecond）
     */
    public abstract void lock(String key, String value, int repeat, long sleepTim, long expiretime);

    /**
     * unlock （prevent from deadlock）
     * 
     * @param key String 
     */
    public abstract void unlock(String key);
}
