/*
 * Wraps Redis string, hash and expiry commands so that callers pass plain String keys and get back
 * bytes, Strings or booleans. Every public operation builds a RedisCallback that first selects
 * database index 6, serializes keys with the template's string serializer, then runs one command.
 * The shared private execute helper runs that callback with up to three attempts and turns total
 * failure into null. Each method maps that null to its own fallback: null for reads, false for
 * setWithExpire, exist and expire, but true for setIfExistsWithExpire.
 */
package com.ixtavan.tianxiao.sal.common.impl;

import com.ixtavan.tianxiao.redis.AbstractBaseRedisDao;
import com.ixtavan.tianxiao.sal.common.api.RedisDefaultService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.stereotype.Service;

/**
 * Spring-managed bean; redisTemplate is not declared here and is used by every callback in the
 * class.
 */
@Service
public class RedisDefaultServiceImpl extends AbstractBaseRedisDao implements RedisDefaultService{

	private static final Logger log = LoggerFactory.getLogger(RedisDefaultServiceImpl.class);
	@Override
	public String getStr(final String key) {
		return execute(new RedisCallback<String>() {
			public String doInRedis(RedisConnection connection) throws DataAccessException {
				// The index is selected inside each callback, so every retry by execute selects it
				// again before the command runs.
				connection.select(6);
				RedisSerializer<String> serializer = redisTemplate.getStringSerializer();
				byte[] byKey = serializer.serialize(key);
				byte[] valueBy = connection.get(byKey);
				// A missing key yields null, and null is also returned when execute gives up, so
				// callers cannot tell the two apart.
				if (valueBy != null) {
					return serializer.deserialize(valueBy);
				} else {
					return null;
				}
			}
		});
	}
	
	@Override
	public byte[] get(final String key) {
		return execute(new RedisCallback<byte[]>() {
			@Override
			public byte[] doInRedis(RedisConnection connection) throws DataAccessException {
				connection.select(6);
				RedisSerializer<String> serializer = redisTemplate.getStringSerializer();
				byte[] byKey = serializer.serialize(key);
				byte[] fieldValue = connection.get(byKey);
				if (fieldValue != null) {
					return fieldValue;
				} else {
					return null;
				}
			}
		});
	}
	@Override
	public void set(final String key, final byte[] fieldValue) {
		execute(new RedisCallback<Void>() {
			@Override
			public Void doInRedis(RedisConnection connection) throws DataAccessException {
				connection.select(6);
				RedisSerializer<String> serializer = redisTemplate.getStringSerializer();
				byte[] byteKey = serializer.serialize(key);
				connection.set(byteKey, fieldValue);
				return null;
			}
		});
	}
	@Override
	public boolean setWithExpire(final String key, final byte[] fieldValue, final long seconds) {
		Boolean result = execute(new RedisCallback<Boolean>() {
			@Override
			public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
				connection.select(6);
				RedisSerializer<String> serializer = redisTemplate.getStringSerializer();
				byte[] byteKey = serializer.serialize(key);
				// setEx writes the value and the TTL in one command; the callback always reports
				// true, so false can only come from execute failing every attempt.
				connection.setEx(byteKey, seconds, fieldValue);
				return true;
			}
		});
		return result != null && result;
	}

	@Override
	public boolean exist(final String key) {
		Boolean result = execute(new RedisCallback<Boolean>() {
			@Override
			public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
				connection.select(6);
				RedisSerializer<String> serializer = redisTemplate.getStringSerializer();
				byte[] byteKey = serializer.serialize(key);
				return connection.exists(byteKey);
			}
		});
		// A missing key and a Redis failure both end up as false here.
		return result != null && result;
	}
	@Override
	public boolean expire(final String key, final long seconds) {
		Boolean result = execute(new RedisCallback<Boolean>() {
			@Override
			public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
				connection.select(6);
				RedisSerializer<String> serializer = redisTemplate.getStringSerializer();
				byte[] byteKey = serializer.serialize(key);
				// Redis reports false when the key does not exist, in which case no TTL was
				// applied.
				return connection.expire(byteKey, seconds);
			}
		});
		return result != null && result;
	}
	
	/**
	 * Decodes bytes returned by get with the same serializer used for keys, giving the String view
	 * of a raw value.
	 */
	@Override
	public String deserialize(byte[] value) {
		return redisTemplate.getStringSerializer().deserialize(value);
	}
	/**
	 * Returns false when this call claimed the key, either because it was absent or because its
	 * stored deadline had passed and this call replaced it first; returns true otherwise.
	 */
	@Override
	public boolean setIfExistsWithExpire(final String key, final byte[] fieldValue, final long seconds) {
		Boolean result = execute(new RedisCallback<Boolean>() {
			@Override
			public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
				connection.select(6);
				// The stored value is an absolute deadline in epoch milliseconds: with seconds =
				// 30 and a current time of 1,000,000 it is 1,030,000.
				long expirTimeStep = seconds * 1000;
				RedisSerializer<String> serializer = redisTemplate.getStringSerializer();
				
				byte[] byteKey = serializer.serialize(key);
				byte[] expirAt = serializer.serialize(String.valueOf(System.currentTimeMillis() + expirTimeStep));
				boolean isExists = true;
				
				//先尝试setnx，如果成功，说明没有这个key；如果失败，说明已经存在这个key
				if(connection.setNX(byteKey, expirAt)){//不存在键
					log.info("key:{} not exists ", key);
					isExists = false;
					// A Redis TTL is also set, so the key disappears on its own even if no later
					// call checks the stored deadline.
					connection.expire(byteKey, seconds);
				} else {//如果失败
					byte[] expirTime = connection.get(byteKey);
					String deserialize = serializer.deserialize(expirTime);
					// Parsing assumes the key holds only a deadline written by this method; any
					// other content throws, which execute catches and retries, and after the last
					// failure the method returns true.
					long oldTimeStamp = Long.parseLong(deserialize);
					long currentTimeStamp = System.currentTimeMillis();
					// Several callers may reach this branch at once for the same expired deadline,
					// so getSet decides which one wins.
					if(currentTimeStamp > oldTimeStamp) {// 已经过期
						log.info("key:{} is expire", key);
						
						long newExpirAtLong = currentTimeStamp + expirTimeStep;
						log.info("oldExpiredAt:{} and newExpiredAt:{} ", oldTimeStamp, newExpirAtLong);
						
						byte[] newExpirAt = serializer.serialize(String.valueOf(newExpirAtLong));
						// getSet swaps in the new deadline and returns the previous one in one
						// step; only the caller whose returned value still equals the deadline it
						// read was first to replace it, because an earlier replacer would have
						// left its own newer deadline.
						byte[] preTimeStamp = connection.getSet(byteKey, newExpirAt);
						if(preTimeStamp != null) {
							String preTimeStampSetRetStr = serializer.deserialize(preTimeStamp);
							log.info("preTimeStampSetRetStr is:{} ", preTimeStampSetRetStr);
							
							long preSetRetLong = Long.parseLong(preTimeStampSetRetStr);
							if(preSetRetLong == oldTimeStamp) {
								isExists = false;
								log.info("success reset key's expir time:{}", key);
							} else {
								isExists = true;
								log.info("other client has reset key's expir time:{} , so current client can not get the lock", key);
							}
						} else { //preTimeStamp == null
							isExists = false;
							log.info("success reset key's expir time:{}", key);
						}
					} else {
						log.info("key:{} not expired ", key);
						isExists = true;
					}
				}
				return isExists;
			}
		});
		// A null from execute, meaning every attempt failed, counts as an existing holder.
		return result == null || result;
	}
	
	@Override
	public void del(final String key) {
		execute(new RedisCallback<Void>() {
			@Override
			public Void doInRedis(RedisConnection connection) throws DataAccessException {
				connection.select(6);
				RedisSerializer<String> serializer = redisTemplate.getStringSerializer();
				byte[] byte1 = serializer.serialize(key);
				// Deleting a missing key is not an error; failures are only logged by execute.
				connection.del(byte1);
				return null;
			}
		});
	}
	@Override
	public void hSet(final String key, final String field, final byte[] byteValue) {
		execute(new RedisCallback<Object>() {
			@Override
			public Object doInRedis(RedisConnection connection) throws DataAccessException {
				connection.select(6);
				RedisSerializer<String> serializer = redisTemplate.getStringSerializer();
				byte[] byteKey = serializer.serialize(key);
				byte[] byteFiled = serializer.serialize(field);
				// Overwrites the field if present; the value bytes are stored as given, without
				// serialization.
				connection.hSet(byteKey, byteFiled, byteValue);
				return null;
			}
		});
		
	}
	@Override
	public String hGet(final String key, final String field) {
		return execute(new RedisCallback<String>() {
			@Override
			public String doInRedis(RedisConnection connection) throws DataAccessException {
				connection.select(6);
				RedisSerializer<String> serializer = redisTemplate.getStringSerializer();
				byte[] byteKey = serializer.serialize(key);
				byte[] byteFiled = serializer.serialize(field);
				// Unlike get, the field value is decoded to a String; a missing key or field gives
				// null.
				byte[] value = connection.hGet(byteKey, byteFiled);
				if (value != null) {
					return serializer.deserialize(value);
				} else {
					return null;
				}
			}
		});
	}
	/**
	 * Runs the callback through the template up to three times, sleeping 500 ms after the first
	 * failure and 1000 ms after the second, with no sleep after the third. Any Exception from the
	 * callback, including parse errors, triggers a retry; after the last attempt the final
	 * exception is logged and null returned.
	 */
	private <T> T execute(RedisCallback<T> callback) {
		Exception ex = null;
		for (int i = 0; i < 3; i++) {
			try {
				return redisTemplate.execute(callback);
			} catch (Exception e) {
				ex = e;
				try {
					if (i < 3 - 1) {
						Thread.sleep((i + 1) * 500);
					}
					log.warn("[Redis] try connect to redis.count={}", i + 1);
				} catch (InterruptedException ee) {
					log.error("[Redis] InterruptedException ", ee);
					// Restores the interrupt flag and stops retrying, falling through to the
					// logged null return.
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		log.error("[Redis] Query data exception.", ex);
		return null;
	}

}
