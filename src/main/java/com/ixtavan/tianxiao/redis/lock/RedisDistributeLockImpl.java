/*
 * Redis-backed lock in which each key holds the JSON of a LockObject with a random uuid and a hold
 * time. lockFastFail makes one attempt, and lockOrWait repeats it with sleeps until it succeeds or
 * times out. unlock deletes the key only when the stored value still matches the caller's
 * LockObject. The shorter overloads fill in a default hold of 120 seconds and a spin of 200 ms.
 */
package com.ixtavan.tianxiao.redis.lock;

import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.redis.core.RedisOperations;
import org.springframework.data.redis.core.script.DefaultRedisScript;

@Slf4j
public class RedisDistributeLockImpl implements RedisDistributeLock {

    private final RedisOperations<String, String> redisTemplate;

    public RedisDistributeLockImpl(RedisOperations<String, String> redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    private static final Long defaultHoldLockExpMills = 120 * 1000L;
    private static final Long defaultSpinMills = 200L;
    /**
     * The compare and the delete run as one Lua script, so the key cannot change between them; the
     * script returns 1 when it deletes the key and 0 otherwise.
     */
    private static final DefaultRedisScript<Long> UNLOCK_SCRIPT = new DefaultRedisScript<>(
            "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end",
            Long.class);

    @Override
    public LockObject lockFastFail(String key) {
        return lockFastFail(key, defaultHoldLockExpMills);
    }

    @Override
    public LockObject lockFastFail(@NonNull String key, long holdLockExpMills) {
        // Throws IllegalArgumentException for a zero or negative hold time.
        Preconditions.checkArgument(holdLockExpMills > 0, "\u9884\u8ba1\u9501\u6301\u6709\u65f6\u95f4\u5fc5\u987b\u5927\u4e8e0!");
        LockObject lockObject = new LockObject(holdLockExpMills);
        // The TTL, equal to the hold time, is applied only after setIfAbsent has written the
        // value.
        if (redisTemplate.opsForValue().setIfAbsent(key, lockObject.toJson())
                && redisTemplate.expire(key, lockObject.getLockExpMills(), TimeUnit.MILLISECONDS)) {
            return lockObject;
        } else {
            // Redis reports -1 for a key with no TTL and -2 for a missing key. Only a present,
            // non-blank value gets a new expiry, which is taken from its own stored lockExpMills.
            Long expire = redisTemplate.getExpire(key, TimeUnit.MILLISECONDS);
            //遇到了没有过期时间的锁: 保险起见打印日志 并且重新设置expire
            if (expire < 0) {
                String json = redisTemplate.opsForValue().get(key);
                if (StringUtils.isNotBlank(json)) {
                    LockObject noExpireLock = LockObject.formJson(json);
                    redisTemplate.expire(key, noExpireLock.getLockExpMills(), TimeUnit.MILLISECONDS);
                    log.warn("[RedisDestributeLockImpl] lockFastFail find no expire lock! add expire done! lockKey:{}, oldExpire:{}ms, newExpire:{}ms, lock:{}",
                            key, expire, noExpireLock.getLockExpMills(), json);
                }
            }
            // Null means another holder has the key, even after its expiry has been repaired.
            return null;
        }
    }

    @Override
    public LockObject lockOrWait(String key, long waitMills) {
        return lockOrWait(key, waitMills, defaultHoldLockExpMills);
    }

    @Override
    public LockObject lockOrWait(String key, long waitMills, long holdLockExpMills) {
        return lockOrWait(key, waitMills, holdLockExpMills, defaultSpinMills);
    }

    @Override
    public LockObject lockOrWait(@NonNull String key, long waitMills, long holdLockExpMills, long spinMills) {
        Preconditions.checkArgument(holdLockExpMills > 0, "\u9884\u8ba1\u9501\u6301\u6709\u65f6\u95f4\u5fc5\u987b\u5927\u4e8e0!");
        Preconditions.checkArgument(spinMills > 0, "\u9884\u8ba1\u9501\u81ea\u65cb\u7b49\u5f85\u65f6\u95f4\u5fc5\u987b\u5927\u4e8e0!");
        long start = System.currentTimeMillis();
        LockObject result;
        // Each pass calls lockFastFail, sleeps spinMills, and then checks the deadline. With
        // waitMills 1000 and spinMills 200, attempts come at about 0, 200, 400, 600 and 800 ms
        // before null is returned.
        while ((result = lockFastFail(key, holdLockExpMills)) == null) {
            try {
                Thread.sleep(spinMills);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag and gives up with null instead of waiting further.
                Thread.currentThread().interrupt();
                return null;
            }
            // 负数的waitMills表示一直等待
            if (waitMills >= 0 && System.currentTimeMillis() - start >= waitMills) {
                log.warn("[RedisDestributeLockImpl] lockOrWait failed! lockKey:{}, waitMills:{}, holdLockExpMills:{}, spinMils:{}",
                        key, waitMills, holdLockExpMills, spinMills);
                return null;
            }
        }
        log.info("[RedisDestributeLockImpl] get lock! key:{}, lock:{}", key, result.toJson());
        return result;
    }

    @Override
    public boolean unlock(@NonNull String key, @NonNull LockObject lockObject) {
        String json = redisTemplate.opsForValue().get(key);
        // Lombok equality compares uuid, ct and lockExpMills, so a LockObject with a different
        // uuid never matches. The script then deletes the key only if it still holds the same
        // JSON.
        if (StringUtils.isNotBlank(json) && lockObject.equals(LockObject.formJson(json))
                && Long.valueOf(1L).equals(redisTemplate.execute(UNLOCK_SCRIPT, Collections.singletonList(key), json))) {
            log.debug("[RedisDestributeLockImpl] unlock success! lockKey:{}", key);
            return true;
        }
        // A missing key, another holder's value, or a value changed before the script ran all end
        // here with false.
        log.error("[RedisDestributeLockImpl] unlock failed! lockKey:{}, unlockObject:{}, lockObject:{}",
                key, lockObject.toJson(), json);
        return false;
    }
}
