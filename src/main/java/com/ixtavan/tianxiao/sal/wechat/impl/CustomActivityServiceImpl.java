package com.ixtavan.tianxiao.sal.wechat.impl;

import com.ixtavan.tianxiao.dal.wechat.dao.AuthorizerInfoDao;
import com.ixtavan.tianxiao.dal.wechat.dao.OrgWechatCustomActivityDao;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizerInfo;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatCustomActivity;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.wechat.api.CustomActivityService;
import com.ixtavan.tianxiao.sal.wechat.dto.customactivity.CustomActivityDto;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Activities on the org's WeChat account, as the marketing activities use them, from the stored
 * account bindings. The activity's QR code is the account's own (stored with its binding): minting
 * a QR code per activity takes the WeChat API, which comes with part 074 (WeChat), whose
 * CustomActivityServiceImpl replaces this file when it enters the build.
 */
@Service
public class CustomActivityServiceImpl implements CustomActivityService {

    @Autowired
    private AuthorizerInfoDao authorizerInfoDao;

    @Autowired
    private OrgWechatCustomActivityDao customActivityDao;

    /** Fails when the org has no WeChat account bound. */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public CustomActivityDto createCustomActivity(int orgId, int activityId, int activityType, String title,
            String description, String picUrl) throws Exception {
        AuthorizerInfo authorizerInfo = authorizerInfoDao.getByOrgId(orgId);
        if (authorizerInfo == null) {
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "机构未绑定微信公众号");
        }
        OrgWechatCustomActivity customActivity = new OrgWechatCustomActivity();
        customActivity.setAuthorizerAppId(authorizerInfo.getAuthorizerAppId());
        customActivity.setActivityType(activityType);
        customActivity.setActivityId(activityId);
        customActivity.setQrCodeUrl(authorizerInfo.getQrcodeUrl());
        customActivity.setTitle(title);
        customActivity.setDescription(description);
        customActivity.setPicUrl(picUrl);
        customActivity.setOriginOrgId(orgId);
        customActivity.setCreateTime(new Date());
        customActivityDao.save(customActivity, true);
        return toDto(customActivity);
    }

    @Override
    @Transactional(readOnly = true)
    public CustomActivityDto getCustomActivity(int activityId, int activityType) {
        OrgWechatCustomActivity customActivity = customActivityDao.get(activityId, activityType);
        return customActivity == null ? null : toDto(customActivity);
    }

    private CustomActivityDto toDto(OrgWechatCustomActivity customActivity) {
        CustomActivityDto dto = new CustomActivityDto();
        dto.setActivityId(customActivity.getActivityId());
        dto.setActivityType(customActivity.getActivityType());
        dto.setAuthorizerAppId(customActivity.getAuthorizerAppId());
        dto.setQrCodeUrl(customActivity.getQrCodeUrl());
        dto.setKeyWord(customActivity.getKeyWrod());
        dto.setReplaceOrgId(customActivity.getReplaceOrgId());
        return dto;
    }
}
