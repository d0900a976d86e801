/*
 * Keeps the consult-user link for an org student in one Redis hash through StringRedisTemplate, so
 * every student shares KEY and is told apart only by its hash field.
 */
package com.ixtavan.tianxiao.biz.dashboard.service.impl;

import com.ixtavan.tianxiao.biz.dashboard.service.ConsultStatRedisService;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * One Redis hash: field "orgId#studentId#userId", value the consult user id.
 */
@Service
public class ConsultStatRedisServiceImpl implements ConsultStatRedisService {

    /**
     * The single hash key for all entries; this class sets no expiry on it.
     */
    static final String KEY = "TX#CRM#CONSULT_STAT_CONSULT_ID";

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Override
    public Long getConsultIdFromRedis(Long orgId, Long studentId, Long userId) {
        Object value = redisTemplate.opsForHash().get(KEY, field(orgId, studentId, userId));
        // A missing or blank field gives null. A non-numeric value would make Long.valueOf throw.
        return value == null || StringUtils.isBlank(value.toString()) ? null : Long.valueOf(value.toString());
    }

    @Override
    public void setConsultUserId(Long orgId, Long studentId, Long userId, Long consultUserId) {
        redisTemplate.opsForHash().put(KEY, field(orgId, studentId, userId), String.valueOf(consultUserId));
    }

    private static String field(Long orgId, Long studentId, Long userId) {
        // Example: orgId 5, studentId 7, userId 9 give the field "5#7#9"; a null id appears as the
        // text "null".
        return orgId + "#" + studentId + "#" + userId;
    }
}
