/*
 * Counts failed access attempts per key in a Redis hash and decides when that key becomes locked.
 * Each failure goes through detect. The first failure creates the hash with a count of 1 and a
 * one-hour expiry. Later failures raise the count, which first brings warnings and then a lock.
 * isLocked reads the same "locked" field, so callers can check it without adding a failure. Both
 * methods select the given database on their connection first, so callers must pass the same
 * database number to each.
 */
package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.enums.ResponseStatus;
import com.ixtavan.tianxiao.sal.organization.org.dto.BaseResponse;
import com.ixtavan.tianxiao.sal.organization.org.dto.ResponseError;
import com.ixtavan.tianxiao.sal.organization.org.service.IllegalAccessCtrlService;
import com.ixtavan.tianxiao.sal.organization.org.util.ResponseBuilder;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.stereotype.Service;

@Service
public class IllegalAccessCtrlServiceImpl implements IllegalAccessCtrlService {

	/**
	 * Twenty counted failures lock the key; from 17 on, replies show how many tries remain.
	 */
	private static final int INVALID_ACCESS_LIMIT = 20; // 非法访问锁定阈值
	/**
	 * Added to the hash's count field on every failure through HINCRBY.
	 */
	private static final long INCRBY_OFFSET = 1; // 每次访问失败+1
	/**
	 * Used as the key's expiry in seconds, set when the key is first created and set again when it locks.
	 */
	private static final long ACCOUNT_LOCKED_TIME = 3600; // 非法访问锁定时间(s)

	/**
	 * Its string serializer encodes keys and timestamps and decodes stored field values.
	 */
	@Autowired
	private RedisTemplate<String, Object> redisTemplate;

	/**
	 * Only reads the hash, so checking never changes the count or the expiry.
	 */
	@Override
	public boolean isLocked(String sKey, final int redisDb) {
		final RedisSerializer<String> serializer = getRedisSerializer();

		return redisTemplate.execute(new RedisCallback<Boolean>() {
			@Override
			public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
				// Selects the database on this connection before reading, so the lookup is made in
				// redisDb.
				connection.select(redisDb);
				byte[] keyByte = serializer.serialize(sKey);
				byte[] locked = connection.hGet(keyByte, "locked".getBytes());
				// A missing key or field means not locked; only a value parsing as true counts as
				// locked.
				if (locked != null)
					return Boolean.parseBoolean(serializer.deserialize(locked));
				else
					return false;
			}
		});

	}

	/**
	 * Shared by both callbacks so keys are encoded the same way whether they are written or read.
	 */
	protected RedisSerializer<String> getRedisSerializer() {
		return redisTemplate.getStringSerializer();
	}

	@Override
	public BaseResponse detect(String redisKey, int accessCtrlRedisDb, int type) {

		// Fixes the step at one failure per call.
		return detect(redisKey, INCRBY_OFFSET, ACCOUNT_LOCKED_TIME, accessCtrlRedisDb, type);
	}

	/**
	 * Every path returns a BUSINESS_ERROR response with error code 1. A type of 0 picks the
	 * username-or-password wording, and any other value picks the verification-code wording.
	 */
	private BaseResponse detect(String redisKey, long incrbyOffset, long accountLockedTime, final int dbNum, final int type) {
		final RedisSerializer<String> serializer = getRedisSerializer();
		return redisTemplate.execute(new RedisCallback<BaseResponse>() {
			@Override
			public BaseResponse doInRedis(RedisConnection connection) throws DataAccessException {
				connection.select(dbNum);
				// Stored as epoch milliseconds text in stime and etime.
				Long currTime = System.currentTimeMillis();
				byte[] time = serializer.serialize(currTime.toString());
				byte[] keyByte = serializer.serialize(redisKey);
				// Only an existing hash has a count to raise; otherwise the else branch builds it
				// from scratch.
				if (connection.exists(redisKey.getBytes())){
					   //非法访问验证已存在，则对其进一步判断是否是非法访问
					   if (isAccountLocked(connection, keyByte, "locked".getBytes())){
							// 账户锁定，返回错误信息
							if(type == 0) {
								// An already locked key returns here without raising the count or
								// refreshing the expiry.
								BaseResponse lockedResponse = new ResponseBuilder().setStatus(ResponseStatus.BUSINESS_ERROR).setError(
										new ResponseError(1, "用户名或密码错误,"
												+ "账户将被锁定一小时")).build();
								
								return lockedResponse ;
							} else {
								BaseResponse lockedResponse = new ResponseBuilder().setStatus(ResponseStatus.BUSINESS_ERROR).setError(
										new ResponseError(1, "验证码错误,"
												+ "账户将被锁定一小时")).build();
								return lockedResponse ;
							}
					   } else {
						   //不处于锁定状态，进一步判断非法访问次数
						   long invalidCount = hincrBy(connection, keyByte, "count".getBytes(), incrbyOffset);
						   // E.g. the 20th failure within the key's lifetime gives count 20 and
						   // sets the lock.
						   if (invalidCount >= INVALID_ACCESS_LIMIT) {
								//已符合被锁定的条件
								connection.hSet(keyByte, "etime".getBytes(), time);
								// Stored as "true" so that Boolean.parseBoolean in isLocked and
								// isAccountLocked reads it as locked.
								connection.hSet(keyByte, "locked".getBytes(), "true".getBytes());
								// Restarts the expiry so the lock lasts a full hour from this
								// moment. When it lapses, the whole hash, count included, is
								// removed and counting starts again from 1.
								connection.expire(keyByte, ACCOUNT_LOCKED_TIME);
								BaseResponse lockedResponse = new ResponseBuilder().setStatus(ResponseStatus.BUSINESS_ERROR)
								.setError(new ResponseError(1, "您的账户已被锁定，请1小时后再试")).build();
								return lockedResponse ;
							} else if (invalidCount >= INVALID_ACCESS_LIMIT - 3) {
								// 达到警告次数阈值，给出警告消息
								connection.hSet(keyByte, "etime".getBytes(), time);
								// Counts 17 to 19 land here, for example a count of 18 gives 20 -
								// 18 = 2 tries left. The expiry is not refreshed, so this window
								// still runs from the first failure.
								if(type == 0) {
									BaseResponse warningResponse = new ResponseBuilder().setStatus(ResponseStatus.BUSINESS_ERROR)
									.setError(new ResponseError(1, 
											"用户名或密码错误，还可输入" + (INVALID_ACCESS_LIMIT - invalidCount) + "次")).build();
									return warningResponse; 
								} else{
									BaseResponse warningResponse = new ResponseBuilder().setStatus(ResponseStatus.BUSINESS_ERROR)
									.setError(new ResponseError(1, 
											"验证码错误，还可输入" + (INVALID_ACCESS_LIMIT - invalidCount) + "次")).build();
									return warningResponse; 
								}
							} else if(type == 0) {
								// Counts from 2 to 16 get only the plain retry message.
								BaseResponse warningResponse = new ResponseBuilder().setStatus(ResponseStatus.BUSINESS_ERROR)
								.setError(new ResponseError(1, 
										"用户名或密码错误，请重新输入")).build();
								return warningResponse;
							} else {
								BaseResponse warningResponse = new ResponseBuilder().setStatus(ResponseStatus.BUSINESS_ERROR)
								.setError(new ResponseError(1, 
										"验证码错误，请重新输入")).build();
								return warningResponse;
							}
					   }
				} else {
					// 非法访问验证不存在，新生成之
					connection.hSet(keyByte, "stime".getBytes(), time);
					connection.hSet(keyByte, "etime".getBytes(), time);
					connection.hSet(keyByte, "locked".getBytes(), "false".getBytes());
					// Creates the count field with the value 1, so the next failure's HINCRBY
					// returns 2.
					hincrBy(connection, keyByte, "count".getBytes(), incrbyOffset);
					// 目前保留一个小时过期，后面再说
					connection.expire(keyByte, ACCOUNT_LOCKED_TIME);
					// A first failure is never locked or warned, whatever its type.
					if(type == 0) {
						BaseResponse warningResponse = new ResponseBuilder().setStatus(ResponseStatus.BUSINESS_ERROR)
						.setError(new ResponseError(1, 
								"用户名或密码错误，请重新输入")).build();
						return warningResponse;
					} else {
						BaseResponse warningResponse = new ResponseBuilder().setStatus(ResponseStatus.BUSINESS_ERROR)
						.setError(new ResponseError(1, 
								"验证码错误，请重新输入")).build();
						return warningResponse;
					}
				}
			}
			// Same rule as isLocked: a missing field means not locked.
			private boolean isAccountLocked(RedisConnection connection, byte[] keyByte, byte[] bytes) {
				// Stored values are decoded with the same string serializer used in isLocked.
				byte[] locked =  connection.hGet(keyByte, bytes);
				if (locked != null) 
					return Boolean.parseBoolean(serializer.deserialize(locked));
				else
					return false;
			}

			// Thin wrapper that returns the field's value after the increment.
			long hincrBy(RedisConnection connection, byte[] key, byte[] filed, long offset) {
				return connection.hIncrBy(key, filed, offset);
			}
			
		});
	}

}
