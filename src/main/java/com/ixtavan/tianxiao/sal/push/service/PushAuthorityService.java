/*
 * Issues push tokens and binds or unbinds push registration info for a user id and user type.
 */
package com.ixtavan.tianxiao.sal.push.service;

import com.ixtavan.tianxiao.sal.push.dto.BindInfo;
import com.ixtavan.tianxiao.sal.push.dto.BindRequest;

public interface PushAuthorityService {

    public String getToken(String appId, int type, int platformType, Long orgId, Integer userId);

    /**
     * userType is boxed here and in unbind, while userId is a primitive long.
     */
    public void bind(BindRequest request, long userId, Integer userType);

    public void unbind(BindInfo bindInfo, long userId, Integer userType);

}
