package com.ixtavan.tianxiao.points.sal.service;

import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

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

    /**
     * Inside a transaction the lock is released once it completes, so the next holder reads what
     * this one wrote; outside one it is released at once.
     *
     * @param key String
     */
    public void unlockAfterCompletion(final String key) {
        if (TransactionSynchronizationManager.isSynchronizationActive()) {
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
                @Override
                public void afterCompletion(int status) {
                    unlock(key);
                }
            });
        } else {
            unlock(key);
        }
    }
}
