package com.ixtavan.tianxiao.biz.dashboard.service;

/**
 * Remembers, in Redis, which consult user (clue) the consult-stat sync linked an org student to.
 */
public interface ConsultStatRedisService {

    /** The consult user id stored for the student, or null. */
    Long getConsultIdFromRedis(Long orgId, Long studentId, Long userId);

    void setConsultUserId(Long orgId, Long studentId, Long userId, Long consultUserId);
}
