package com.ixtavan.tianxiao.sal.wechat.impl;

import com.ixtavan.tianxiao.dal.wechat.dao.AuthorizerInfoDao;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizerInfo;
import com.ixtavan.tianxiao.sal.wechat.api.WechatFreeVersionService;
import com.ixtavan.tianxiao.sal.wechat.helper.WechatProperties;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The free version: the official account of wechat.appid.free_version, bound on the platform like any other, is
 * the account of every org that has none of its own.
 */
@Service
public class WechatFreeVersionServiceImpl implements WechatFreeVersionService {

    @Autowired
    private AuthorizerInfoDao authorizerInfoDao;

    /** The org uses the free version's account: it has no account of its own (or is the free account's org) and
     * the free account is bound on the platform. */
    @Override
    public boolean isFreeAccount(Integer orgId) {
        return isFreeAccountOrUnBindWechatApp(orgId) && getFAAuthorizerInfo() != null;
    }

    @Override
    public boolean isFreeAccount(String appId) {
        return StringUtils.isNotBlank(appId) && appId.equals(WechatProperties.getWechatAppidForFreeVersion());
    }

    /** The free version's account; null when it is not bound. */
    @Override
    public AuthorizerInfo getFAAuthorizerInfo() {
        String appId = WechatProperties.getWechatAppidForFreeVersion();
        return StringUtils.isBlank(appId) ? null : authorizerInfoDao.getByAuthorizerAppId(appId);
    }

    /** The org has no account of its own, or its account is the free version's. */
    @Override
    public boolean isFreeAccountOrUnBindWechatApp(Integer orgId) {
        if (orgId == null) {
            return false;
        }
        AuthorizerInfo authorizerInfo = authorizerInfoDao.getByOrgId(orgId);
        return authorizerInfo == null || isFreeAccount(authorizerInfo.getAuthorizerAppId());
    }
}
