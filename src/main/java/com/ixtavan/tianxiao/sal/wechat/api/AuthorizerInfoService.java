package com.ixtavan.tianxiao.sal.wechat.api;

import com.ixtavan.tianxiao.dal.wechat.po.AuthorizerInfo;

/**
 * The orgs' authorised official accounts.
 */
public interface AuthorizerInfoService {

    AuthorizerInfo getByOrgId(Integer orgId);

    AuthorizerInfo getByAuthorizerAppId(String authorizerAppId);

    /** Takes the account's current data (name, type, verification, QR code) from WeChat into the stored row. */
    AuthorizerInfo syncAuthorizerInfo(Integer orgId, String authorizerAppId);
}
