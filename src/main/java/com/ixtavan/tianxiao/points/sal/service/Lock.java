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
     * @param retry retry times （distribute lock）
     * @param sleepMills millisecond （distribute lock）
     * @param expireSecs to expire the key if deadlock appears（second）
     */
    public abstract void lock(String key, String value, int retry, long sleepMills, long expireSecs);

    /**
     * unlock （prevent from deadlock）
     * 
     * @param key String 
     */
    public abstract void unlock(String key);
}
