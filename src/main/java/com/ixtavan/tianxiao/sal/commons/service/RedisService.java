/*
 * Contract for the daily e-mail limit check and the per-activity draw cache; RedisServiceImpl
 * keeps both in Redis database 6.
 */
package com.ixtavan.tianxiao.sal.commons.service;

import com.ixtavan.tianxiao.sal.commons.enums.EmailType;
import com.ixtavan.tianxiao.sal.draw.dto.DrawCacheDto;

public interface RedisService {

    boolean addOrgEmailCount(long orgId, long activityId, int typeId, EmailType emailType);

    void setDrawActivityBase(long activityId, DrawCacheDto drawActivityCache);

    DrawCacheDto getDrawActivityBase(long activityId);

}
