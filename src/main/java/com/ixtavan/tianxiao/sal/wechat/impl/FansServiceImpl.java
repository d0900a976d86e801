package com.ixtavan.tianxiao.sal.wechat.impl;

import com.ixtavan.tianxiao.dal.wechat.dao.AuthorizerInfoDao;
import com.ixtavan.tianxiao.dal.wechat.dao.FansDao;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizerInfo;
import com.ixtavan.tianxiao.dal.wechat.po.Fans;
import com.ixtavan.tianxiao.sal.wechat.api.FansService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The fan lookups the marketing activities make, from the stored fans and account bindings. Part
 * 074 (WeChat) holds the full FansServiceImpl (fan sync and the rest): when it enters the build, its
 * file replaces this one.
 */
@Service
public class FansServiceImpl implements FansService {

    @Autowired
    private FansDao fansDao;

    @Autowired
    private AuthorizerInfoDao authorizerInfoDao;

    @Override
    @Transactional(readOnly = true)
    public Fans getFans(int orgId, String openId) {
        Fans fans = fansDao.getByOpenId(openId);
        if (fans == null) {
            return null;
        }
        AuthorizerInfo authorizerInfo = authorizerInfoDao.getByOrgId(orgId);
        return authorizerInfo != null && authorizerInfo.getAuthorizerAppId().equals(fans.getAuthorizerAppId()) ? fans : null;
    }

    @Override
    @Transactional(readOnly = true)
    public Fans getFans(String openId) {
        return fansDao.getByOpenId(openId);
    }
}
