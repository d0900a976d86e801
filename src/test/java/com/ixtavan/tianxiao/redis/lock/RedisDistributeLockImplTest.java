/*
 * Checks RedisDistributeLockImpl built directly on the StringRedisTemplate: lockFastFail returns a
 * LockObject when it gets the key and null while the key is held, lockOrWait also gives up with
 * null on a held key, and unlock with the returned object frees it. Each test deletes its random
 * key at the end.
 */
package com.ixtavan.tianxiao.redis.lock;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class RedisDistributeLockImplTest {

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Test
    void secondLockFailsUntilUnlocked() {
        RedisDistributeLock lock = new RedisDistributeLockImpl(redisTemplate);
        String key = "test:lock:" + UUID.randomUUID();
        RedisDistributeLock.LockObject held = lock.lockFastFail(key, 5000);
        assertNotNull(held);
        // The key is still held, so a second fast attempt returns null rather than throwing.
        assertNull(lock.lockFastFail(key, 5000));
        // The waiting variant ends with null too, since nothing releases the key meanwhile.
        assertNull(lock.lockOrWait(key, 300, 5000, 50));
        // Unlock takes the object returned by the call that got the key.
        lock.unlock(key, held);
        assertNotNull(lock.lockFastFail(key, 5000));
        // The re-taken key is deleted directly instead of unlocked.
        redisTemplate.delete(key);
    }

    @Test
    void aFreeLockIsTakenWithoutWaiting() {
        RedisDistributeLock lock = new RedisDistributeLockImpl(redisTemplate);
        String key = "test:lock:" + UUID.randomUUID();
        // On a free key lockOrWait succeeds at once with 0 as its first number.
        assertNotNull(lock.lockOrWait(key, 0, 5000, 50));
        redisTemplate.delete(key);
    }
}
