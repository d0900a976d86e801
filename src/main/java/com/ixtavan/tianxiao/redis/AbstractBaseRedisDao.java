package com.ixtavan.tianxiao.redis;

import javax.annotation.Resource;

import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;

/**
 * Base of the Redis DAOs and services: the program's {@code redisTemplate} bean and its String serializer.
 * K and V name the key and value types a subclass stores.
 */
public abstract class AbstractBaseRedisDao<K, V> {

    @Resource(name = "redisTemplate")
    protected StringRedisTemplate redisTemplate;

    protected RedisSerializer<String> getRedisSerializer() {
        return redisTemplate.getStringSerializer();
    }
}
