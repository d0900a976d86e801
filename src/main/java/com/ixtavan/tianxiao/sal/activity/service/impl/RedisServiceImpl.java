/*
 * Implements RedisService with two Redis hashes, both in database 6. Draw activity cache entries
 * share one hash, with one field per activity id. Their values are written and read through the
 * template's default serializer, so both directions must use the same one. Email send counts live
 * in the other hash, with one field per organisation, activity, template type, email kind and
 * calendar day. Each count is raised with an atomic increment, so concurrent callers each get a
 * distinct count.
 */
package com.ixtavan.tianxiao.sal.activity.service.impl;

import com.ixtavan.tianxiao.redis.AbstractBaseRedisDao;
import com.ixtavan.tianxiao.sal.activity.dto.draw.DrawCacheDto;
import com.ixtavan.tianxiao.sal.activity.enums.ConstantEnums;
import com.ixtavan.tianxiao.sal.activity.enums.EmailType;
import com.ixtavan.tianxiao.sal.activity.service.RedisService;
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
    private static final Logger log = LoggerFactory.getLogger(RedisServiceImpl.class);
    public final Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Hash holding every email counter; the fields are built by getOrgKeyByDate.
     */
    private static final String emailCountKey = "TX#ACTIVITY#EMAIL#COUNT";
    /**
     * Hash holding every cached draw activity; the fields are built by getDrawActivityKey.
     */
    private static final String DRAW_ACTIVITY_KEY="TX#ACTIVITY#DRAW";
    /**
     * Set once in the static block, to 5 when the configured value is null or empty; a non-numeric
     * value makes parseInt throw, which fails class initialisation.
     */
    private static int EMAIL_COUNT_LIMIT;

    static {
        if(!GenericsUtils.isNullOrEmpty(ConstantEnums.EMAIL_COUNT_LIMIT.value())) {
            EMAIL_COUNT_LIMIT = Integer.parseInt(ConstantEnums.EMAIL_COUNT_LIMIT.value());
        } else {
            EMAIL_COUNT_LIMIT = 5;//大于今日发送邮件限定次数,不再发送
        }
    }

    /**
     * Opens a raw connection instead of using redisTemplate.execute, so the finally block must
     * close it, or every call would leak a connection; a later hSet to the same field overwrites
     * the earlier entry.
     */
    @Override
    public void setDrawActivityBase(long activityId, DrawCacheDto cacheDto){
        RedisConnection conn = redisTemplate.getConnectionFactory ().getConnection ();
        try {
        // Database 6 is selected on each connection in this class, so reads here see what the
        // writes stored.
        conn.select(6);
        RedisSerializer<String> stringRedisSerializer = getRedisSerializer ();
        byte[] key = stringRedisSerializer.serialize (DRAW_ACTIVITY_KEY);
        byte[] field = stringRedisSerializer.serialize (getDrawActivityKey (activityId));
        RedisSerializer defaultSerializer = redisTemplate.getDefaultSerializer ();
        byte[] data = defaultSerializer.serialize ( cacheDto );
        conn.hSet (key,field,data);        
        } finally {
            conn.close ();
        }
    }

    /**
     * Builds the hash field for one activity, for example activityId 42 gives "DRAW#42".
     */
    private String getDrawActivityKey(long activityId) {
        StringBuilder sb = new StringBuilder ();
        sb.append ("DRAW" ).append( "#" ).append ( activityId );
        return sb.toString ();
    }

    /**
     * Reads the field for the activity from the draw hash; hGet gives null when the field is
     * absent, and the cast throws ClassCastException if the stored object is not a DrawCacheDto.
     */
    @Override
    public DrawCacheDto getDrawActivityBase(long activityId) {
        logger.info("[Redis] activityId="+ activityId);
        return redisTemplate.execute(new RedisCallback<DrawCacheDto>() {

            @Override
            public DrawCacheDto doInRedis(RedisConnection conn) throws DataAccessException {
                logger.info("[Redis] Query start.");
                conn.select(6);
                RedisSerializer<String> stringRedisSerializer = getRedisSerializer();
                byte[] key = stringRedisSerializer.serialize(DRAW_ACTIVITY_KEY);
                byte[] field = stringRedisSerializer.serialize (getDrawActivityKey (activityId));
                RedisSerializer defaultSerializer = redisTemplate.getDefaultSerializer();
                byte[] data = conn.hGet (key, field);
                logger.info("[Redis] Query success.");
                return (DrawCacheDto) defaultSerializer.deserialize(data);
            }
        });
    }

    /**
     * Returns true while today's count for this org, activity, type and email kind is within
     * EMAIL_COUNT_LIMIT. With the limit at 5, calls one to five return true and the sixth returns
     * false. The counter keeps rising on rejected calls, and no expiry is set here, so fields from
     * earlier days stay in the hash.
     */
    @Override
    public boolean addOrgEmailCount(long orgId,long activityId,int templateTypeId,EmailType emailType) {
        return redisTemplate.execute(new RedisCallback<Boolean>() {
            @Override
            public Boolean doInRedis(RedisConnection conn) throws DataAccessException {
                conn.select(6);
                RedisSerializer<String> stringRedisSerializer = getRedisSerializer();
                byte[] key = stringRedisSerializer.serialize(emailCountKey);
                String fieldStr = getOrgKeyByDate(orgId, activityId,templateTypeId,emailType);
                byte[] field = stringRedisSerializer.serialize(fieldStr);
                Long count = conn.hIncrBy(key, field, 1);
                // The first increment returns true before the limit check, so one send is allowed
                // even when the limit is zero or negative.
                if (count.longValue() == 1L) {
                    logger.info("[Email] Init,key=" + fieldStr);
                    return true;
                }
                int countInt = count.intValue();
                if(countInt <= EMAIL_COUNT_LIMIT) {
                    logger.info("[Email] key=" + fieldStr + ";count=" + countInt);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Field format is org#activity#type#emailCode#date, for example org 7, activity 42, type 3 and
     * WINNER give "7#42#3#3#" followed by today's yyyyMMdd in the JVM's default time zone. A new
     * date starts a fresh count.
     */
    private String getOrgKeyByDate(long orgId,long activityId,int typeId,EmailType emailType) {
        StringBuilder sb = new StringBuilder();
        sb.append(orgId).append("#").append(activityId).append("#").append(typeId).append("#").append(emailType.getCode()).append("#").append(DateFormatUtils.format(new Date(), "yyyyMMdd"));
        return sb.toString();
    }
    
    
}
