package com.ixtavan.tianxiao.sal.wechat.api;

import com.ixtavan.tianxiao.dal.wechat.constant.WechatOpenIdEntityType;

import java.util.List;

/**
 * Which students, teachers and consultants of which orgs a fan (openId of an account) is.
 */
public interface WechatOpenIdRecordService {

    /** The orgs where the fan is an entity of that type. */
    List<Long> listOrgIdBy(String authorizerAppId, String openId, WechatOpenIdEntityType entityType);

    /** The student the fan is in the org, or null. */
    Long getStudentIdBy(String authorizerAppId, Long orgId, String openId);
}
