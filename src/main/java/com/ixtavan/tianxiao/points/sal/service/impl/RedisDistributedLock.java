/*
 * Implements the points service's lock as a Redis key written with SET NX and an expiry. lock
 * prefixes the key with a configured string, borrows a connection, selects the configured database
 * and retries the set with sleeps until it succeeds or the retry budget runs out, at which point
 * it throws BusinessException. unlock deletes the same prefixed key. Both methods read the prefix
 * and database number from properties on each call and hand their connection back in a finally
 * block.
 */
package com.ixtavan.tianxiao.points.sal.service.impl;

import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.points.common.exception.BusinessException;
import com.ixtavan.tianxiao.points.sal.service.Lock;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.connection.RedisStringCommands;
import org.springframework.data.redis.core.RedisConnectionUtils;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.types.Expiration;
import org.springframework.stereotype.Service;

import redis.clients.jedis.JedisPoolConfig;

/**
 * Registered under the bean name redisDistributedLock; it holds no lock state itself, since all of
 * it lives in Redis.
 */
@Service("redisDistributedLock")
public class RedisDistributedLock extends Lock {

    private static final Logger log = LoggerFactory.getLogger(RedisDistributedLock.class);

    @Autowired
    private RedisTemplate<String, Object> redisTemplate;
    @Autowired
    private JedisPoolConfig jedisPoolConfig;

    /**
     * Callers pass the unprefixed key, because the configured prefix is added here: with prefix p
     * and key k, the Redis key is p followed by k. The expiry frees the key after expireSecs even
     * if no unlock arrives.
     */
    @Override
    public void lock(String key, String value, int retry, long sleepMills, long expireSecs) {
        // String.valueOf turns a missing prefix into the text null rather than throwing.
        key = new StringBuilder(String.valueOf(getRedisPrefix())).append(key).toString();
        log.info("RedisDistributedLock.lock.key:{}, retry:{}, expireSecs:{}, sleepMills:{}", key, retry, expireSecs, sleepMills);
        // The connection comes straight from the factory, so it must be handed back in finally on
        // every exit path.
        RedisConnection connection = redisTemplate.getConnectionFactory().getConnection();
        try {
            log.info("JedisPoolConfig.maxConnection:{}, maxWaitMills:{}, maxIdel:{},blockWhenExhausted:{}, testOnborrow:{}", 
                     jedisPoolConfig.getMaxTotal(), 
                     jedisPoolConfig.getMaxWaitMillis(), 
                     jedisPoolConfig.getMaxIdle(),
                     jedisPoolConfig.getBlockWhenExhausted(),
                     jedisPoolConfig.getTestOnBorrow());
            // Lock keys live in the database numbered by redis.visit.db; unlock selects the same
            // one, so it deletes the same key.
            connection.select(getRedisDB());
            int retryCount = 0;
            // Acquisition relies on SET NX storing an empty value, with the expiry set in the same
            // command. With retry n, the loop sleeps at most n+1 times: retry 3 gives four sleeps
            // before throwing. A retry of zero or less fails on the first miss without sleeping.
            while (!Boolean.TRUE.equals(connection.set(key.getBytes(), "".getBytes(), Expiration.seconds(expireSecs),
                    RedisStringCommands.SetOption.ifAbsent()))) {
                if (retry <= NumberUtils.INTEGER_ZERO) {
                    log.error("RedisDistributedLock. get lock failed, lock.key:{}, retry:{}, retryCount:{}", key, retry, retryCount);
                    throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "当前积分账户正在操作，请稍后重试");
                }
                if (retryCount > retry) {
                    log.error("RedisDistributedLock.lock.key:{}, retry:{}, retryCount:{}", key, retry, retryCount);
                    throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "当前积分账户正在操作，请稍后重试");
                }
                retryCount++;
                Thread.sleep(sleepMills);
                log.info("RedisDistributedLock.lock.key:{}, retry:{}, sleepCount:{}", key, retry, retryCount);
            }
            log.info("RedisDistributedLock. get lock succss.key:{}, retry:{}, sleepCount:{}", key, retry, retryCount);
        } catch (InterruptedException e) {
            log.error("RedisDistributedLock.lock:{}, e:{}", key, ExceptionUtils.getStackTrace(e));
            Thread.currentThread().interrupt();
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "当前积分账户正在操作，请稍后重试");
        } finally {
            RedisConnectionUtils.releaseConnection(connection, redisTemplate.getConnectionFactory());
            log.info("RedisDistributedLock.lock release connection success");
        }
    }

    /**
     * Deletes the prefixed key whichever caller set it; a key that has already expired makes the
     * delete a no-op.
     */
    @Override
    public void unlock(String key) {
        RedisConnection connection = null;
        String lockKey = new StringBuilder(String.valueOf(getRedisPrefix())).append(key).toString();
        try {
            connection = redisTemplate.getConnectionFactory().getConnection();
            connection.select(getRedisDB());
            connection.del(lockKey.getBytes());
            log.info("unlock.key:{} success", key);
        } catch (Exception e) {
            log.error("RedisDistributedLock.unlock:{}, e:{}", key, ExceptionUtils.getStackTrace(e));
            if (connection != null) {
                connection.del(lockKey.getBytes());
            }
        } finally {
            if (connection != null) {
                RedisConnectionUtils.releaseConnection(connection, redisTemplate.getConnectionFactory());
                log.info("RedisDistributedLock.unlock release connection success");
            }
        }
    }
    
    /**
     * Read from the redis properties on each call.
     */
    String getRedisPrefix() {
        return PropertiesReader.getValue("redis", "redis.key.prefix");
    }

    /**
     * Integer.parseInt throws NumberFormatException when redis.visit.db is missing or not a
     * number; in lock this surfaces before any set is tried.
     */
    int getRedisDB() {
        return Integer.parseInt(PropertiesReader.getValue("redis", "redis.visit.db"));
    }
}
