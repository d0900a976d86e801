/*
 * Looks up open id records to find the orgs a WeChat user is linked to, and the user's student id
 * within one org.
 */
package com.ixtavan.tianxiao.sal.wechat.impl;

import com.ixtavan.tianxiao.dal.wechat.constant.WechatOpenIdEntityType;
import com.ixtavan.tianxiao.dal.wechat.dao.OrgWechatOpenIdRecordDao;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatOpenIdRecord;
import com.ixtavan.tianxiao.sal.wechat.api.WechatOpenIdRecordService;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WechatOpenIdRecordServiceImpl implements WechatOpenIdRecordService {

    @Autowired
    private OrgWechatOpenIdRecordDao orgWechatOpenIdRecordDao;

    @Override
    public List<Long> listOrgIdBy(String authorizerAppId, String openId, WechatOpenIdEntityType entityType) {
        // A LinkedHashSet drops repeated orgs and keeps first-seen order: records for orgs 5, 3, 5
        // give [5, 3].
        Set<Long> orgIds = new LinkedHashSet<>();
        for (OrgWechatOpenIdRecord record : orgWechatOpenIdRecordDao.listBy(authorizerAppId, openId, entityType)) {
            orgIds.add(record.getOrgId());
        }
        return new ArrayList<>(orgIds);
    }

    @Override
    public Long getStudentIdBy(String authorizerAppId, Long orgId, String openId) {
        // The first STUDENT record of the given org wins; records with no org are skipped, and a
        // null orgId matches none, so the result is then null.
        for (OrgWechatOpenIdRecord record : orgWechatOpenIdRecordDao.listBy(authorizerAppId, openId,
                WechatOpenIdEntityType.STUDENT)) {
            if (record.getOrgId() != null && record.getOrgId().equals(orgId)) {
                return record.getEntityId();
            }
        }
        return null;
    }
}
