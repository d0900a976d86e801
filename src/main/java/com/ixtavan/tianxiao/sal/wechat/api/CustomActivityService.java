package com.ixtavan.tianxiao.sal.wechat.api;

import com.ixtavan.tianxiao.sal.wechat.dto.customactivity.CustomActivityDto;

/**
 * Activities published on an org's WeChat account (activityType tells the kind of activity): the QR code a fan
 * scans and the web-auth link of the activity's page.
 */
public interface CustomActivityService {

    CustomActivityDto createCustomActivity(int orgId, int activityId, int activityType, String title, String description,
            String picUrl) throws Exception;

    /** Null when the activity is not on WeChat. */
    CustomActivityDto getCustomActivity(int activityId, int activityType);

    void deleteCustomActivity(int activityId, int activityType);

    /**
     * As createCustomActivity, on the account of replaceOrgId when the org's own account cannot host it (with a
     * keyword reply leading to the activity); null when the org has no account and is not on the free version.
     */
    CustomActivityDto createCustomActivityForReplace(Integer replaceOrgId, int originOrgId, int activityId, int templateId,
            String title, String description, String picUrl) throws Exception;
}
