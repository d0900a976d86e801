/*
 * Checks the Lock bean on Redis: a held key is refused with BusinessException until unlocked, and
 * the key's expiry equals the last argument passed to lock, in seconds. The TTL is read on a raw
 * connection, so the test itself selects the configured database and adds the configured key
 * prefix before asking.
 */
package com.ixtavan.tianxiao.points.sal.service.impl;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.points.common.exception.BusinessException;
import com.ixtavan.tianxiao.points.sal.service.Lock;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class RedisDistributedLockTest {

    @Autowired
    private Lock redisDistributedLock;
    @Autowired
    private RedisTemplate<String, Object> redisTemplate;

    @Test
    void aHeldKeyIsRefusedUntilUnlockedAndExpiresAfterTheExpiryTheCallerGives() {
        // A random key so other runs cannot hold the same one.
        String key = "test_" + UUID.randomUUID();
        redisDistributedLock.lock(key, "", 3, 5, 300);
        long ttl = redisTemplate.execute((RedisCallback<Long>) c -> {
            // The raw connection must be switched to the redis.visit.db database, where the lock
            // keeps its keys.
            c.select(Integer.parseInt(PropertiesReader.getValue("redis", "redis.visit.db")));
            // The lock stores the key behind the redis.key.prefix prefix, so the TTL is asked for
            // the prefixed name.
            return c.ttl((PropertiesReader.getValue("redis", "redis.key.prefix") + key).getBytes());
        });
        // With an expiry of 300 the TTL must be above 290 and at most 300, leaving a few seconds
        // between locking and reading.
        assertTrue(ttl > 290 && ttl <= 300, "ttl " + ttl);

        assertThrows(BusinessException.class, () -> redisDistributedLock.lock(key, "", 3, 5, 300));
        redisDistributedLock.unlock(key);
        // Once unlocked, the same key can be taken again, here with 0 as the third argument.
        redisDistributedLock.lock(key, "", 0, 5, 300);
        redisDistributedLock.unlock(key);
    }
}
