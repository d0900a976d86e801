/*
 * Reads stored account records and refreshes them from WeChat. syncAuthorizerInfo checks that the
 * stored account exists and, when an org id is given, that it belongs to that org. It then calls
 * api_get_authorizer_info once. The authorizer_info part is written into the AuthorizerInfo row,
 * and the granted permission ids into the matching AuthorizationInfo row, both stamped with the
 * same time.
 */
package com.ixtavan.tianxiao.sal.wechat.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tianxiao.dal.wechat.dao.AuthorizationInfoDao;
import com.ixtavan.tianxiao.dal.wechat.dao.AuthorizerInfoDao;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizationInfo;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizerInfo;
import com.ixtavan.tianxiao.sal.wechat.api.AuthorizerInfoService;
import com.ixtavan.tianxiao.sal.wechat.helper.common.ComponentApiHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The orgs' authorised accounts, kept in step with WeChat's account data (api_get_authorizer_info): name, user
 * name, account type, verification, QR code and the permissions granted.
 */
@Service
public class AuthorizerInfoServiceImpl implements AuthorizerInfoService {

    @Autowired
    private AuthorizerInfoDao authorizerInfoDao;
    @Autowired
    private AuthorizationInfoDao authorizationInfoDao;

    @Override
    public AuthorizerInfo getByOrgId(Integer orgId) {
        return authorizerInfoDao.getByOrgId(orgId);
    }

    @Override
    public AuthorizerInfo getByAuthorizerAppId(String authorizerAppId) {
        return authorizerInfoDao.getByAuthorizerAppId(authorizerAppId);
    }

    /** Null when the org has no such account. */
    @Override
    public AuthorizerInfo syncAuthorizerInfo(Integer orgId, String authorizerAppId) {
        AuthorizerInfo authorizerInfo = authorizerInfoDao.getByAuthorizerAppId(authorizerAppId);
        // A null orgId skips the ownership check, so any stored app id is synced.
        if (authorizerInfo == null || (orgId != null && !orgId.equals(authorizerInfo.getOrgId()))) {
            return null;
        }
        JSONObject answer = ComponentApiHelper.getAuthorizerInfo(authorizerAppId);
        JSONObject info = answer.getJSONObject("authorizer_info");
        Date now = new Date();
        authorizerInfo.setNickName(info.getString("nick_name"));
        authorizerInfo.setUserName(info.getString("user_name"));
        // The account type and verification type are each the id inside their info object; e.g.
        // {"id": 2} stores 2.
        authorizerInfo.setServiceType(info.getJSONObject("service_type_info").getInteger("id"));
        authorizerInfo.setVerifyType(info.getJSONObject("verify_type_info").getInteger("id"));
        authorizerInfo.setQrcodeUrl(info.getString("qrcode_url"));
        authorizerInfo.setUpdateTime(now);
        // The account row is saved before the permission step, so it stays updated even when no
        // authorisation data follows.
        authorizerInfoDao.update(authorizerInfo);

        JSONObject authorization = answer.getJSONObject("authorization_info");
        AuthorizationInfo authorizationInfo = authorizationInfoDao.getByAuthorizerAppId(authorizerAppId);
        // Permissions are written only when WeChat returned authorization_info and a stored
        // authorisation row exists.
        if (authorization != null && authorizationInfo != null) {
            List<String> funcIds = new ArrayList<>();
            JSONArray funcInfo = authorization.getJSONArray("func_info");
            // A missing func_info gives an empty list, which is stored as an empty string.
            for (int i = 0; funcInfo != null && i < funcInfo.size(); i++) {
                funcIds.add(funcInfo.getJSONObject(i).getJSONObject("funcscope_category").getString("id"));
            }
            // Ids are stored comma-joined in WeChat's order; e.g. categories 1, 2 and 15 give
            // "1,2,15".
            authorizationInfo.setFuncInfo(String.join(",", funcIds));
            authorizationInfo.setUpdateTime(now);
            authorizationInfoDao.update(authorizationInfo);
        }
        return authorizerInfo;
    }
}
