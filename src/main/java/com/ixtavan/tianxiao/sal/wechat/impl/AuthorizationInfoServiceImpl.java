/*
 * Looks up authorisation records and keeps their authorizer access tokens current. Each refresh
 * path loads a record by org id or app id and hands it to refresh. refresh rereads the record by
 * id and returns it unchanged if its token is set and more than five minutes from expiry.
 * Otherwise it asks ComponentApiHelper for a new token using the stored refresh token and writes
 * the result back through the DAO. The force flag skips the freshness check. refresh is
 * synchronized on the service instance, so renewals through one instance run one at a time.
 */
package com.ixtavan.tianxiao.sal.wechat.impl;

import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tianxiao.dal.wechat.dao.AuthorizationInfoDao;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizationInfo;
import com.ixtavan.tianxiao.enums.SalWechatErrorCode;
import com.ixtavan.tianxiao.exception.WechatException;
import com.ixtavan.tianxiao.sal.wechat.api.AuthorizationInfoService;
import com.ixtavan.tianxiao.sal.wechat.helper.common.ComponentApiHelper;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The accounts' authorisations, their access tokens renewed through the platform (api_authorizer_token with the
 * stored refresh token) when they are due to expire (5 minutes ahead) or asked to.
 */
@Service
public class AuthorizationInfoServiceImpl implements AuthorizationInfoService {

    private static final Logger log = LoggerFactory.getLogger(AuthorizationInfoServiceImpl.class);

    /** A token is renewed this long before it expires. */
    private static final long EXPIRE_AHEAD_MILLIS = 5 * 60 * 1000L;

    @Autowired
    private AuthorizationInfoDao authorizationInfoDao;

    @Override
    public AuthorizationInfo getByOrgId(Integer orgId) {
        return authorizationInfoDao.getByOrgId(orgId);
    }

    @Override
    public AuthorizationInfo getByAuthorizerAppId(String authorizerAppId) {
        return authorizationInfoDao.getByAuthorizerAppId(authorizerAppId);
    }

    @Override
    public AuthorizationInfo refreshAccessToken(Integer orgId) {
        return refresh(authorizationInfoDao.getByOrgId(orgId), false);
    }

    @Override
    public AuthorizationInfo refreshAccessToken(String authorizerAppId) {
        return refresh(authorizationInfoDao.getByAuthorizerAppId(authorizerAppId), false);
    }

    @Override
    public AuthorizationInfo forceRefreshAccessToken(Integer orgId) {
        return refresh(authorizationInfoDao.getByOrgId(orgId), true);
    }

    private synchronized AuthorizationInfo refresh(AuthorizationInfo info, boolean force) {
        if (info == null) {
            return null;
        }
        // Rereading by id picks up a token that another call may have renewed while this one
        // waited for the lock; if no row comes back, the record passed in is used.
        AuthorizationInfo latest = authorizationInfoDao.getById(info.getId());
        if (latest != null) {
            info = latest;
        }
        Date now = new Date();
        // The token is kept only when the call is not forced, the token is non-blank, an expiry is
        // set, and expiry minus 300000 ms is still after now. For example, an expiry four minutes
        // from now fails the test and is renewed.
        if (!force && StringUtils.isNotBlank(info.getAuthorizerAccessToken()) && info.getExpireTime() != null
                && info.getExpireTime().getTime() - EXPIRE_AHEAD_MILLIS > now.getTime()) {
            return info;
        }
        // Without a refresh token no renewal can be made, so this fails before any call to WeChat.
        if (StringUtils.isBlank(info.getAuthorizerRefreshToken())) {
            throw new WechatException(SalWechatErrorCode.WECHAT_REFRESH_TOKEN_IS_INVALID);
        }
        JSONObject answer;
        try {
            answer = ComponentApiHelper.refreshAuthorizerToken(info.getAuthorizerAppId(), info.getAuthorizerRefreshToken());
        } catch (WechatException e) {
            log.warn("wechat - refreshAccessToken - fail - appId:{}", info.getAuthorizerAppId(), e);
            // The original error is logged with its stack, and only its message is carried into
            // the new exception.
            throw new WechatException(SalWechatErrorCode.WECHAT_REFRESH_ACCESSTOKEN_FAIL, e.getMessage());
        }
        info.setAuthorizerAccessToken(answer.getString("authorizer_access_token"));
        // A blank new refresh token leaves the stored one in place.
        if (StringUtils.isNotBlank(answer.getString("authorizer_refresh_token"))) {
            info.setAuthorizerRefreshToken(answer.getString("authorizer_refresh_token"));
        }
        // expires_in is in seconds; e.g. 7200 sets the expiry to now + 7200000 ms. now was taken
        // before the WeChat call, so the stored expiry falls slightly early, never late.
        info.setExpireTime(new Date(now.getTime() + answer.getLongValue("expires_in") * 1000));
        info.setUpdateTime(now);
        // Saving the row lets later reads, including the reread by id above, see the new token.
        authorizationInfoDao.update(info);
        log.info("wechat - refreshAccessToken - appId:{}, expireTime:{}", info.getAuthorizerAppId(), info.getExpireTime());
        return info;
    }
}
