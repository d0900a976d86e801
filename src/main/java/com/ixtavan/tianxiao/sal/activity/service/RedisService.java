/*
 * Declares a per-day email counter that answers whether another email may be sent, and storing and
 * reading a draw activity's cached data.
 */
package com.ixtavan.tianxiao.sal.activity.service;

import com.ixtavan.tianxiao.sal.activity.dto.draw.DrawCacheDto;
import com.ixtavan.tianxiao.sal.activity.enums.EmailType;

public interface RedisService {
     boolean addOrgEmailCount(long orgId,long activityId,int templateTypeId,EmailType emailType);
     
     void setDrawActivityBase(long activityId,DrawCacheDto dto);
     
     DrawCacheDto getDrawActivityBase(long activityId);
}
