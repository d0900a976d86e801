package com.ixtavan.tianxiao.sal.wechat.api;

import com.ixtavan.tianxiao.dal.wechat.po.AuthorizationInfo;

/**
 * The authorisations the orgs' official accounts gave the platform, with their access tokens kept fresh.
 */
public interface AuthorizationInfoService {

    AuthorizationInfo getByOrgId(Integer orgId);

    AuthorizationInfo getByAuthorizerAppId(String authorizerAppId);

    /** The org's authorisation with a valid access token (refreshed when it expired); null when the org has none. */
    AuthorizationInfo refreshAccessToken(Integer orgId);

    /** As refreshAccessToken(orgId), by the account's app id. */
    AuthorizationInfo refreshAccessToken(String authorizerAppId);

    /** The org's authorisation with a newly issued access token; null when the org has none. */
    AuthorizationInfo forceRefreshAccessToken(Integer orgId);
}
