/*
 * Keeps two Redis hashes in database 6 through the inherited redisTemplate. One caches draw data
 * per activity; the other counts e-mails per org, activity, template type, e-mail type and day.
 * Each method runs a RedisCallback that selects database 6, serializes the hash key and field with
 * the string serializer, then reads or writes that field. Draw values go through the template's
 * default serializer, and e-mail counts use HINCRBY.
 */
package com.ixtavan.tianxiao.sal.commons.service.impl;

import com.ixtavan.tianxiao.redis.AbstractBaseRedisDao;
import com.ixtavan.tianxiao.sal.commons.enums.ConstantEnums;
import com.ixtavan.tianxiao.sal.commons.enums.EmailType;
import com.ixtavan.tianxiao.sal.commons.service.RedisService;
import com.ixtavan.tianxiao.sal.draw.dto.DrawCacheDto;
import com.ixtavan.tianxiao.util.GenericsUtils;

import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.stereotype.Service;

@Service
public class RedisServiceImpl extends AbstractBaseRedisDao<String, Object> implements RedisService {

    public final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Hash that holds the daily e-mail counters; its fields come from getOrgKeyByDate.
     */
    private static final String emailCountKey = "TX#ACTIVITY#EMAIL#COUNT";

    private static final String DRAW_ACTIVITY_KEY = "TX#ACTIVITY#DRAW";

    /**
     * Set once during class loading. A non-numeric configured value makes Integer.parseInt throw,
     * and the class then fails to initialise.
     */
    private static int EMAIL_COUNT_LIMIT;

    // Daily e-mail limit per org, activity, template type and e-mail type; falls back to 5
    static {
        if (!GenericsUtils.isNullOrEmpty(ConstantEnums.EMAIL_COUNT_LIMIT.value())) {
            EMAIL_COUNT_LIMIT = Integer.parseInt(ConstantEnums.EMAIL_COUNT_LIMIT.value());
        } else {
            EMAIL_COUNT_LIMIT = 5;
        }
    }


    @Override
    public void setDrawActivityBase(long activityId, final DrawCacheDto activityBase) {
        redisTemplate.execute(new RedisCallback<Object>() {
            @Override
            public Object doInRedis(RedisConnection connection) throws DataAccessException {
                // This service's keys live in database 6, so each callback selects it before
                // running any command.
                connection.select(6);
                RedisSerializer<String> stringSerializer = getRedisSerializer();
                byte[] key = stringSerializer.serialize(DRAW_ACTIVITY_KEY);
                byte[] field = stringSerializer.serialize(getDrawActivityKey(activityId));

                // The value uses the template's default serializer, not the string one, so
                // getDrawActivityBase has to decode it with that same serializer.
                RedisSerializer<Object> serializer = (RedisSerializer<Object>) redisTemplate.getDefaultSerializer();
                byte[] value = serializer.serialize(activityBase);
                connection.hSet(key, field, value);
                logger.info("[Redis] Update success. ActivityId=" + activityId);

                return null;
            }
        });
    }

    @Override
    public DrawCacheDto getDrawActivityBase(long activityId) {
        logger.info("[Redis] activityId=" + activityId);
        return redisTemplate.execute(new RedisCallback<DrawCacheDto>() {
            @Override
            public DrawCacheDto doInRedis(RedisConnection connection) throws DataAccessException {
                logger.info("[Redis] Query start.");
                connection.select(6);
                RedisSerializer<String> stringSerializer = getRedisSerializer();
                byte[] key = stringSerializer.serialize(DRAW_ACTIVITY_KEY);
                byte[] field = stringSerializer.serialize(getDrawActivityKey(activityId));

                RedisSerializer<Object> serializer = (RedisSerializer<Object>) redisTemplate.getDefaultSerializer();
                byte[] value = connection.hGet(key, field);
                logger.info("[Redis] Query success.");
                return (DrawCacheDto) serializer.deserialize(value);
            }
        });
    }

    @Override
    public boolean addOrgEmailCount(long orgId, long activityId, int typeId, EmailType emailType) {
        return this.redisTemplate.execute(new RedisCallback<Boolean>() {
            @Override
            public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
                connection.select(6);
                RedisSerializer<String> stringSerializer = getRedisSerializer();
                byte[] key = stringSerializer.serialize(emailCountKey);
                String fieldStr = getOrgKeyByDate(orgId, activityId, typeId, emailType);
                byte[] field = stringSerializer.serialize(fieldStr);
                // HINCRBY starts an absent field at 0, so the first call of a day returns 1. Each
                // increment is atomic, so concurrent calls get distinct counts.
                Long value = connection.hIncrBy(key, field, 1);

                // The first send of the day passes before any comparison, so even a limit of 0 or
                // below lets one e-mail through.
                if (value.longValue() == 1L) {
                    logger.info("[Email] Init,key=" + fieldStr);
                    return true;
                }
                // Values are decimal strings, raised atomically. With limit 5, counts 2 to 5 are
                // allowed, so five sends pass each day and the sixth is refused.
                int count = value.intValue();
                if (count <= EMAIL_COUNT_LIMIT) {
                    logger.info("[Email] key=" + fieldStr + ";" + "count=" + count);
                    return true;
                }
                // Past the limit the stored count keeps rising, and every later send is refused.
                return false;
            }
        });
    }



    /**
     * Builds the counter field orgId#activityId#typeId#emailCode#yyyyMMdd; for example, org 7,
     * activity 42, type 3 and WINNER give 7#42#3#3# followed by today's date. The date uses the
     * JVM's default time zone, so counting restarts in a new field at local midnight.
     */
    private String getOrgKeyByDate(long orgId, long activityId, int typeId, EmailType emailType) {
        StringBuilder sb = new StringBuilder();
        sb.append(orgId).append("#").append(activityId).append("#").append(typeId).append("#").append(emailType.getCode()).append("#").append(DateFormatUtils.format(new Date(), "yyyyMMdd"));
        return sb.toString();
    }

    private String getDrawActivityKey(long activityId) {
        StringBuilder sb = new StringBuilder();
        sb.append("DRAW").append("#").append(activityId);
        return sb.toString();
    }
}
