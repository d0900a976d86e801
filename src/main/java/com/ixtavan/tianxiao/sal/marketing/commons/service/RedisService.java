package com.ixtavan.tianxiao.sal.marketing.commons.service;

import com.ixtavan.tianxiao.sal.marketing.commons.enums.EmailType;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawCacheDto;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteCacheDto;

import org.springframework.data.redis.core.RedisTemplate;

/**
 * Redis caches and counters of the marketing activities (database 6): draw and vote caches,
 * visit counts, activity status, the daily mail count per org and activity.
 */
public interface RedisService {

    Integer visitCount(String wechatOpenId, Long orgId);

    void setVisitCount(String wechatOpenId, Long orgId, Integer count);

    void setDrawActivityBase(long activityId, DrawCacheDto cacheDto);

    DrawCacheDto getDrawActivityBase(long activityId);

    VoteCacheDto getVoteActivityBase(Long activityId);

    void setVoteActivityBase(long activityId, VoteCacheDto cacheDto);

    /** False once today's limit for the org, activity, type and mail kind is used up. */
    boolean addOrgEmailCount(long orgId, long activityId, int templateTypeId, EmailType emailType);

    boolean decreaseEmailCountWhileError(long orgId, long activityId, int templateTypeId, EmailType emailType);

    void clearField(String key, String field);

    void setchangeActivityStatus(Long activityId, Integer activityType, Integer status);

    Integer getActivityStatus(Long activityId, Integer activityType);

    RedisTemplate<String, String> getRedisTemplate();

    Boolean setNXKey(String key, Object valueObj);

    void setKey(String key, Object valueObj);

    <T> T getKeyValue(String key);
}
