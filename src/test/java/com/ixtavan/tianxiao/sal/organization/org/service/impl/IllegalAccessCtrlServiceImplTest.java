/*
 * Integration tests for the failed-access counter kept in Redis. Each test uses a fresh random key
 * and calls detect once per failure. It checks the error messages, the lock state and the key's
 * remaining expiry. The third detect argument changes which message comes back once the count
 * reaches twenty.
 */
package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.enums.ResponseStatus;
import com.ixtavan.tianxiao.sal.organization.org.dto.BaseResponse;
import com.ixtavan.tianxiao.sal.organization.org.service.IllegalAccessCtrlService;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.StringRedisTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class IllegalAccessCtrlServiceImplTest {

    /**
     * Redis database index shared by the service calls and the raw callbacks below. Each callback
     * selects it because the key lives there.
     */
    private static final int REDIS_DB = 1;

    @Autowired
    private IllegalAccessCtrlService service;
    @Autowired
    private StringRedisTemplate redisTemplate;

    @Test
    void twentyFailuresLockTheKeyWithWarningsBefore() {
        String key = "illegal_access_test_" + UUID.randomUUID();
        BaseResponse response = null;
        for (int i = 1; i <= 16; i++) {
            response = service.detect(key, REDIS_DB, 0);
        }
        // Failures 1 to 16 all give the generic message.
        assertEquals(ResponseStatus.BUSINESS_ERROR, response.getStatus());
        assertEquals("用户名或密码错误，请重新输入", response.getError().getMsg());
        // The 17th failure warns that 3 tries remain, which is 20 minus 17.
        assertEquals("用户名或密码错误，还可输入3次", service.detect(key, REDIS_DB, 0).getError().getMsg());
        service.detect(key, REDIS_DB, 0);
        service.detect(key, REDIS_DB, 0);
        // After 19 failures the key is still not locked.
        assertFalse(service.isLocked(key, REDIS_DB));

        // The 20th failure locks the key.
        assertEquals("您的账户已被锁定，请1小时后再试", service.detect(key, REDIS_DB, 1).getError().getMsg());
        assertTrue(service.isLocked(key, REDIS_DB));
        // Once the key is locked, a further call with 1 as the third argument returns a different
        // lock message.
        assertEquals("验证码错误,账户将被锁定一小时", service.detect(key, REDIS_DB, 1).getError().getMsg());
    }

    @Test
    void theLockLastsAnHourFromTheTwentiethFailure() {
        String key = "illegal_access_test_" + UUID.randomUUID();
        for (int i = 1; i <= 19; i++) {
            service.detect(key, REDIS_DB, 0);
        }
        // the first failure was nearly an hour ago
        redisTemplate.execute((RedisCallback<Boolean>) c -> {
            c.select(REDIS_DB);
            return c.expire(key.getBytes(), 60);
        });
        // This 20th failure must reset the expiry to about an hour (over 3500 s) rather than keep
        // the 60 s left. The lock is therefore measured from the twentieth failure.
        service.detect(key, REDIS_DB, 0);
        long ttl = redisTemplate.execute((RedisCallback<Long>) c -> {
            c.select(REDIS_DB);
            return c.ttl(key.getBytes());
        });
        assertTrue(ttl > 3500, "lock lifts in " + ttl + " s");
    }
}
