package com.ixtavan.tianxiao.sal.wechat.api;

import com.ixtavan.tianxiao.sal.wechat.dto.customactivity.CustomActivityDto;

/**
 * Activities published on an org's WeChat account (activityType tells the kind of activity).
 */
public interface CustomActivityService {

    CustomActivityDto createCustomActivity(int orgId, int activityId, int activityType, String title, String description,
            String picUrl) throws Exception;

    /** Null when the activity is not on WeChat. */
    CustomActivityDto getCustomActivity(int activityId, int activityType);
}
