/*
 * Stores and reads marketing-activity data in Redis through one RedisTemplate, each method
 * wrapping its commands in a RedisCallback so they run on a single connection. Most methods first
 * switch that connection to database 6 and keep their data as fields of a few fixed hashes named
 * by RedisKeyEnums.HD: per-user visit counts, draw and vote activity snapshots, per-activity
 * status and daily email send counters. Field names come from small private helpers, so a reader
 * and a writer of the same hash must build the field the same way to meet. Keys and fields go
 * through the string serializer and values through the template's default serializer, except the
 * email counters, which HINCRBY keeps as plain decimal numbers. The last three methods work on
 * top-level keys and never call select.
 */
package com.ixtavan.tianxiao.sal.marketing.commons.service.impl;

import com.ixtavan.tianxiao.enums.RedisKeyEnums;
import com.ixtavan.tianxiao.redis.AbstractBaseRedisDao;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.ConstantEnums;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.EmailType;
import com.ixtavan.tianxiao.sal.marketing.commons.service.RedisService;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawCacheDto;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteCacheDto;
import com.ixtavan.tianxiao.util.GenericsUtils;

import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.stereotype.Service;

@Service
public class RedisServiceImpl extends AbstractBaseRedisDao implements RedisService {
    /**
     * Both loggers write under this class's name, because getClass() is this class unless it is
     * subclassed; some methods use log and others use logger.
     */
    private static final Logger log = LoggerFactory.getLogger(RedisServiceImpl.class);
    
    public final Logger logger = LoggerFactory.getLogger(getClass());
    
	/**
	 * Highest number of emails allowed per day for one org, activity, template type and email
	 * type; it is set once when the class loads.
	 */
	private static int EMAIL_COUNT_LIMIT = 0;

	static {
		// An empty configured value falls back to 5; a non-numeric value makes Integer.parseInt
		// throw, which fails class initialisation.
		if (!GenericsUtils.isNullOrEmpty(ConstantEnums.EMAIL_COUNT_LIMIT.value())) {
			EMAIL_COUNT_LIMIT = Integer.parseInt(ConstantEnums.EMAIL_COUNT_LIMIT.value());
		} else {
			EMAIL_COUNT_LIMIT = 5;
		}
	}
	
	@Override
	public Integer visitCount(String wechatOpenId, Long orgId) {
		// The field is built before the callback, so the Long orgId is unboxed to long here and a
		// null orgId throws NullPointerException before Redis is touched.
		final String fieldStr = getAcitivityVisitCountKey(wechatOpenId, orgId);
		return redisTemplate.execute(new RedisCallback<Integer>() {

			@Override
			public Integer doInRedis(RedisConnection connection) throws DataAccessException {
				// Every hash in this class lives in database 6, so each callback selects it before
				// touching a key.
				connection.select(6);
				RedisSerializer<String> serializer = getRedisSerializer();
				byte[] keyBytes = serializer.serialize(RedisKeyEnums.HD.ACTIVITY_VISITY_COUNT_KEY.getRedisKey());
				byte[] field = serializer.serialize(fieldStr);
				@SuppressWarnings("unchecked")
				RedisSerializer<Object> redisSerializer = (RedisSerializer<Object>) redisTemplate.getDefaultSerializer();
				byte[] value = connection.hGet(keyBytes, field);
				// The cast expects the value to have been written by setVisitCount through the
				// same default serializer; any other stored type fails with ClassCastException.
				return (Integer) redisSerializer.deserialize(value);
			}
		});
	}

	/**
	 * Puts orgId first, then the open id: orgId 12 with open id "abc" gives the field "12_abc".
	 */
	private String getAcitivityVisitCountKey(String wechatOpenId, long orgId) {
		String format = "%s_%s";
		String fieldStr = String.format(format, orgId,wechatOpenId);		
		return fieldStr;
	}

	@Override
	public void setVisitCount(String wechatOpenId, Long orgId, Integer count) {
		final String fieldStr = getAcitivityVisitCountKey(wechatOpenId, orgId);
		redisTemplate.execute(new RedisCallback<Integer>() {

			@SuppressWarnings("unchecked")
			@Override
			public Integer doInRedis(RedisConnection connection) throws DataAccessException {
		        connection.select(6);
		        RedisSerializer<String> serializer = getRedisSerializer();
		        byte[] keyBytes = serializer.serialize(RedisKeyEnums.HD.ACTIVITY_VISITY_COUNT_KEY.getRedisKey());
		        byte[] field = serializer.serialize(fieldStr);
		        RedisSerializer<Object> redisSerializer = (RedisSerializer<Object>) redisTemplate.getDefaultSerializer();
		        byte[] value = redisSerializer.serialize(count);
		        // HSET overwrites any earlier count for this field; it does not add to it.
		        connection.hSet(keyBytes, field, value);
		        log.info("success to update visit count for for field : {} with count : {}  ",fieldStr,count);
		        return null;
			}
		});
	}

	@Override
	public void setDrawActivityBase(final long activityId, final DrawCacheDto cacheDto) {
		redisTemplate.execute(new RedisCallback<Object>() {

			@Override
			@SuppressWarnings("unchecked")
			public Object doInRedis(RedisConnection connection) throws DataAccessException {
				connection.select(6);
				RedisSerializer<String> serializer = getRedisSerializer();
				byte[] key = serializer.serialize(RedisKeyEnums.HD.DRAW_ACTIVITY_KEY.getRedisKey());
				// The field is "DRAW#" plus the id, so activity 7 is stored under "DRAW#7" inside
				// the draw hash.
				byte[] field = serializer.serialize(getDrawActivityKey(activityId));
				RedisSerializer<Object> redisSerializer = (RedisSerializer<Object>) redisTemplate.getDefaultSerializer();
				byte[] value = redisSerializer.serialize(cacheDto);
				connection.hSet(key, field, value);
				logger.info("[Redis] Update success. ActivityId=" + activityId);
				return null;
			}
		});
	}

	@Override
	public DrawCacheDto getDrawActivityBase(final long activityId) {
		logger.info("[Redis] activityId=" + activityId);
		return redisTemplate.execute(new RedisCallback<DrawCacheDto>() {

			@Override
			public DrawCacheDto doInRedis(RedisConnection connection) throws DataAccessException {
				logger.info("[Redis] Query start.");
				connection.select(6);
				RedisSerializer<String> serializer = getRedisSerializer();
				byte[] key = serializer.serialize(RedisKeyEnums.HD.DRAW_ACTIVITY_KEY.getRedisKey());
				byte[] field = serializer.serialize(getDrawActivityKey(activityId));
				@SuppressWarnings("unchecked")
				RedisSerializer<Object> redisSerializer = (RedisSerializer<Object>) redisTemplate.getDefaultSerializer();
				byte[] value = connection.hGet(key, field);
				logger.info("[Redis] Query success.");
				// Reads back what setDrawActivityBase stored under the same field, so both must
				// use getDrawActivityKey.
				return (DrawCacheDto) redisSerializer.deserialize(value);
			}

		});
	}

	@Override
	public VoteCacheDto getVoteActivityBase(final Long activityId) {
		logger.info("[redis] activityId: {}", activityId);
		return redisTemplate.execute(new RedisCallback<VoteCacheDto>() {

			@Override
			public VoteCacheDto doInRedis(RedisConnection connection) throws DataAccessException {
				logger.info("[Redis Query Start.]");
				connection.select(6);
				RedisSerializer<String> serializer = getRedisSerializer();
	            byte[] key = serializer.serialize(RedisKeyEnums.HD.VOTE_ACTIVITY_KEY.getRedisKey());
	            // getVoteActivityKey builds the same field as setVoteActivityBase, so activity 7
	            // is read from "VOTE#7".
	            byte[] field = serializer.serialize(getVoteActivityKey(activityId));
	            @SuppressWarnings("unchecked")
				RedisSerializer<Object> redisSerializer = (RedisSerializer<Object>) redisTemplate.getDefaultSerializer();
	            byte[] value = connection.hGet(key, field);
	            VoteCacheDto vcd = (VoteCacheDto) redisSerializer.deserialize(value);
				logger.info("[Find VoteCacheDto : {} ]", vcd);
				return vcd;
			}

		});
	}

	@Override
	public void setVoteActivityBase(final long activityId, final VoteCacheDto cacheDto) {
		redisTemplate.execute(new RedisCallback<Object>() {

			@Override
			public Object doInRedis(RedisConnection connection) throws DataAccessException {
				connection.select(6);
				RedisSerializer<String> serializer = getRedisSerializer();
	            byte[] key = serializer.serialize(RedisKeyEnums.HD.VOTE_ACTIVITY_KEY.getRedisKey());
	            byte[] field = serializer.serialize(getVoteActivityKey(activityId));
	            @SuppressWarnings("unchecked")
				RedisSerializer<Object> redisSerializer = (RedisSerializer<Object>) redisTemplate.getDefaultSerializer();
	            byte[] value = redisSerializer.serialize(cacheDto);
	            // HSET replaces the whole cached object for this activity.
	            connection.hSet(key, field, value);
				logger.info("[Redis] Update success. ActivityId=" + activityId);
				return null;
			}

		});
	}
	
	private String getVoteActivityKey(Long activityId) {
		StringBuilder sb = new StringBuilder();
		// A null activityId is appended as the text "null", giving "VOTE#null".
		sb.append("VOTE").append("#").append(activityId);
		return sb.toString();
	}

	@Override
	public boolean addOrgEmailCount(final long orgId, final long activityId, final int templateTypeId, final EmailType emailType) {
		return redisTemplate.execute(new RedisCallback<Boolean>() {

			@Override
			public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
				connection.select(6);
				RedisSerializer<String> serializer = getRedisSerializer();
				byte[] key = serializer.serialize(RedisKeyEnums.HD.EMAILCOUNTKEY.getRedisKey());
				// The field includes today's date, so each day counts in a new field and starts
				// again from zero.
				String fieldStr = getOrgKeyByDate(orgId, activityId, templateTypeId, emailType);
				byte[] field = serializer.serialize(fieldStr);

				int count = 0;
				// HINCRBY is atomic and treats a missing field as 0, so the first send of the day
				// returns 1.
				count = connection.hIncrBy(key, field, 1).intValue();
				// A result of 1 means no send was counted earlier today.
				if (count == 1) {
					logger.info("[Email] Init,key=" + fieldStr);
					return true;
				}
				// With a limit of 5, a stored "4" becomes "5" and returns true. A stored "5" ends
				// as "5" again and returns false.
				if (count <= EMAIL_COUNT_LIMIT) { // 小于限制,增加
					logger.info("[Email] key=" + fieldStr + ";count=" + count);
					return true;
				}
				// Takes back the increment just made, so a refused send leaves the stored count at
				// the limit.
				connection.hIncrBy(key, field, -1);
				return false;// 大于限制
			}

		});
	}

	@Override
	public boolean decreaseEmailCountWhileError(final long orgId, final long activityId, final int templateTypeId, final EmailType emailType) {
		return redisTemplate.execute(new RedisCallback<Boolean>() {
		
			@Override
			public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
				connection.select(6);
				RedisSerializer<String> serializer = getRedisSerializer();
				byte[] key = serializer.serialize(RedisKeyEnums.HD.EMAILCOUNTKEY.getRedisKey());
				String fieldStr=getOrgKeyByDate(orgId, activityId, templateTypeId, emailType);
				byte[] field = serializer.serialize(fieldStr);
				int count = 0;
				// If no send was counted today there is nothing to undo, and the hash is left
				// untouched.
				byte[] value = connection.hGet(key, field);
				if (value != null) {
					// The counter was written by HINCRBY as a decimal string, so it is read with
					// the string serializer and parsed as an int.
					count = Integer.parseInt(serializer.deserialize(value));
					// Stops at zero: a stored "0" is written back as "0" and never goes negative.
					if (count != 0) {
						count -= 1;
					}
					// Writes the number back as decimal text, the same form HINCRBY uses, so later
					// increments still work.
					connection.hSet(key, field, String.valueOf(count).getBytes());
					logger.info("[decreaseEmailCountWhileError] key="+fieldStr+";count=" + count);
				}
				// Returns true whether or not a count was found.
				return true;
			}
		});
	}

	private String getOrgKeyByDate(long orgId, long activityId, int typeId, EmailType emailType) {
		StringBuilder sb = new StringBuilder();
		// With orgId 3, activity 7, type 2 and an email type whose code is "X", the field is
		// "3#7#2#X#" followed by today's date as yyyyMMdd in the JVM's default time zone.
		sb.append(orgId).append("#").append(activityId).append("#").append(typeId).append("#").append(emailType.getCode()).append("#")
				.append(DateFormatUtils.format(new Date(), "yyyyMMdd"));
		return sb.toString();
	}

	private String getDrawActivityKey(long activityId) {
		StringBuilder sb = new StringBuilder();
		// Must match the field form that getDrawActivityBase and setDrawActivityBase both pass to
		// the draw hash.
		sb.append("DRAW").append("#").append(activityId);
		return sb.toString();
	}

	@Override
	public void clearField(final String key, final String field) {
		redisTemplate.execute(new RedisCallback<Boolean>() {

			@Override
			public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
				connection.select(6);
				RedisSerializer<String> serializer = getRedisSerializer();
				byte[] keyBytes = serializer.serialize(key);
				byte[] fieldBytes = serializer.serialize(field);
				// HDEL returns how many fields it removed, 0 when the field was absent; the method
				// ignores it except for logging.
				Long ret = connection.hDel(keyBytes, fieldBytes);
				log.info(" try to clear field : {} with key  : {} ,and return is : {} ",field,key,ret);
				return true;
			}
		});
		
	}

	@Override
	public void setchangeActivityStatus(final Long activityId,final Integer activityType,final Integer status) {
		redisTemplate.execute(new RedisCallback<Boolean>() {
			@SuppressWarnings("unchecked")
			@Override
			public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
				connection.select(6);
				RedisSerializer<String> serializer = getRedisSerializer();
				byte[] keyBytes = serializer.serialize(RedisKeyEnums.HD.ACTIVITY_VISITY_STATUS_KEY.getRedisKey());
				String format = "%s_%s";
				// Puts the activity type first, unlike the visit-count field: type 1 and activity
				// 7 give "1_7"; getActivityStatus builds the same string.
				String fieldStr = String.format(format,activityType,activityId);
				byte[] fieldBytes = serializer.serialize(fieldStr);
				RedisSerializer<Object> redisSerializer = (RedisSerializer<Object>) redisTemplate.getDefaultSerializer();
		        byte[] value = redisSerializer.serialize(status);
				connection.hSet(keyBytes, fieldBytes,value);
				log.info("success to changeActivityStatus to : {} ",status);
				return true;
			}
		});
	}
	@Override
	public Integer getActivityStatus(Long activityId,Integer activityType) {
		return redisTemplate.execute(new RedisCallback<Integer>() {

			@Override
			public Integer doInRedis(RedisConnection connection) throws DataAccessException {
				connection.select(6);
				RedisSerializer<String> serializer = getRedisSerializer();
				byte[] keyBytes = serializer.serialize(RedisKeyEnums.HD.ACTIVITY_VISITY_STATUS_KEY.getRedisKey());
				String format = "%s_%s";
				String fieldStr = String.format(format,activityType,activityId);
				byte[] fieldBytes = serializer.serialize(fieldStr);
				byte[] hGet = connection.hGet(keyBytes, fieldBytes);
				@SuppressWarnings("unchecked")
				RedisSerializer<Object> redisSerializer = (RedisSerializer<Object>) redisTemplate.getDefaultSerializer();
				// Expects an Integer written by setchangeActivityStatus through the default
				// serializer.
				Integer status = (Integer) redisSerializer.deserialize(hGet);
				log.info("success to changeActivityStatus to : {} ",status);
				return status;
			}
		});
	}
	@Override
	public RedisTemplate<String, String> getRedisTemplate() {
		// Hands callers the inherited template, so they can run commands outside this class's
		// database-6 convention.
		return redisTemplate;
	}
	@Override
	public Boolean setNXKey(final String key, final Object valueObj) {
		return redisTemplate.execute(new RedisCallback<Boolean>() {
			@Override
			public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
				@SuppressWarnings("unchecked")
				RedisSerializer<Object> redisSerializer = (RedisSerializer<Object>) redisTemplate.getDefaultSerializer();
		        byte[] value = redisSerializer.serialize(valueObj);
		        // The key is encoded with String.getBytes, the platform default charset, not the
		        // string serializer used for hash keys; SETNX returns true only when the key did
		        // not exist yet.
		        Boolean setNX = connection.setNX(key.getBytes(), value);
				return setNX;
			}
		});
	}
	@Override
	public void setKey(final String key, final Object valueObj) {
		redisTemplate.execute(new RedisCallback<Boolean>() {
			@Override
			public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
				@SuppressWarnings("unchecked")
				RedisSerializer<Object> redisSerializer = (RedisSerializer<Object>) redisTemplate.getDefaultSerializer();
		        byte[] value = redisSerializer.serialize(valueObj);
		        // SET replaces any existing value and sets no expiry.
		        connection.set(key.getBytes(), value);
				return false;
			}
		});
	}
	@Override
	public <T> T getKeyValue(final String key) {
		return redisTemplate.execute(new RedisCallback<T>() {

			@Override
			public T doInRedis(RedisConnection connection) throws DataAccessException {
				byte[] bs = connection.get(key.getBytes());
				// The result is cast unchecked to whatever type the caller asks for, so a mismatch
				// surfaces as ClassCastException at the caller.
				return (T) redisTemplate.getDefaultSerializer().deserialize(bs);
			}
			
		});
	}
}
