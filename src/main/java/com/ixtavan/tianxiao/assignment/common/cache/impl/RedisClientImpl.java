/*
 * Implements the cache contract on a Spring Data RedisTemplate. The template must be injected
 * through the setter before any call, because every method dereferences it. Plain reads and writes
 * go through the template's value operations. incr and getAndSet drop to the raw connection and
 * serialize the key themselves. Only some methods return early on a blank key.
 */
package com.ixtavan.tianxiao.assignment.common.cache.impl;

import com.ixtavan.tianxiao.assignment.common.cache.CacheClient;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ValueOperations;
import org.springframework.data.redis.serializer.RedisSerializer;

public class RedisClientImpl implements CacheClient {
	private RedisTemplate<String, Object> redisTemplate;

	public void setRedisTemplate(RedisTemplate<String, Object> redisTemplate) {
		this.redisTemplate = redisTemplate;
	}

    /**
     * The caller picks the expiry unit here. A blank key is silently ignored, so nothing is
     * written and no error surfaces.
     */
    public void set(final String key, Object value, long timeout, TimeUnit unit) {
        if(StringUtils.isBlank(key)){
            return;
        }
        ValueOperations<String, Object> valueops=redisTemplate.opsForValue();
        valueops.set(key, value,timeout,unit);
    }    
    
    @Override
    public Object get(final String key){
        // A blank key returns null without contacting Redis, the same result as a missing key.
        if(StringUtils.isBlank(key)){
            return null;
        }
        ValueOperations<String, Object> valueops=redisTemplate.opsForValue();
        Object value=valueops.get(key);
        return value;
    }
    
    @Override
    public void delete(final String key){
        if(StringUtils.isBlank(key)){
            return;
        }
        redisTemplate.delete(key);
    }
    
    @Override
    public void delete(final Collection<String> keys){
        if(keys==null||keys.size()<0){
            return ;
        }
        redisTemplate.delete(keys);
    }

	public Boolean exists(String key) {
		if (StringUtils.isBlank(key)) {
			return false;
		}
		return redisTemplate.hasKey(key);
	}
	
	public boolean setIfAbsent(String key, Object value, long timeout){
		ValueOperations<String, Object> valueops=redisTemplate.opsForValue();
		// The timeout is read as seconds. Boolean.TRUE.equals turns a null reply into false, so
		// the primitive return never unboxes null.
		return Boolean.TRUE.equals(valueops.setIfAbsent(key, value, timeout, TimeUnit.SECONDS));
	}

	@Override
	public List<Object> getMulti(List<String> keys) {
		return redisTemplate.opsForValue().multiGet(keys);
	}

	@Override
	public Object[] getMulti(String []keys) {
		ValueOperations<String, Object> valueops=redisTemplate.opsForValue();
		// Arrays.asList wraps the array. MGET answers in key order with null for each missing key,
		// so result index i matches keys[i].
		List<String> keys_list = Arrays.asList(keys);
		List<Object> value=valueops.multiGet(keys_list);
		return value.toArray();
	}

	@Override
	public void set(String key, Object value, long timeoutSeconds) {
		ValueOperations<String, Object> valueops=redisTemplate.opsForValue();
		valueops.set(key, value, timeoutSeconds, TimeUnit.SECONDS);
	}

	@Override
	public void set(String key, Object value) {
		ValueOperations<String, Object> valueops=redisTemplate.opsForValue();
		valueops.set(key, value);		
	}

	@Override
	public Set<String> getkeys(String pattern) {
		Set<String> keys = redisTemplate.keys(pattern);
		return keys;
	}

	@Override
	public Long incr(final String key, final Long offset) {
		final RedisSerializer<String> serializer = redisTemplate.getStringSerializer();
		long val = redisTemplate.execute(new RedisCallback<Long>(){
			@Override
			public Long doInRedis(RedisConnection connection)
					throws DataAccessException {
				// INCRBY creates a missing key at 0 before adding. For example, offset 5 on an
				// absent key gives 5, and a later offset 3 gives 8. A null offset throws when
				// unboxed.
				byte[] keyArr = serializer.serialize(key);
				Object value = connection.incrBy(keyArr, offset);
				return Long.parseLong(value.toString());
			}
		});
		return val;
	}

	@Override
	public Integer getAndSet(final String key, final int val) {
		final RedisSerializer<String> serializer = redisTemplate.getStringSerializer();
		redisTemplate.execute(new RedisCallback<String>(){
			@Override
			public String doInRedis(RedisConnection connection)
					throws DataAccessException {
				byte[] keyArr = serializer.serialize(key);
				// val is written as its decimal string, so 7 becomes "7". GETSET swaps it in
				// atomically and reads back the previous value.
				byte[] valArr = serializer.serialize(val + "");
				byte[] retVal = connection.getSet(keyArr, valArr);
				String str = serializer.deserialize(retVal);
				return str;
			}
		});
		return 1;
	}

	@Override
	public void evict(String key) {
		// Same as delete(String), but without the blank-key check.
		redisTemplate.delete(key);
	}

}
