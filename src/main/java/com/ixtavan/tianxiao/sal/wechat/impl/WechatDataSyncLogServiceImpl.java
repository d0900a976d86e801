/*
 * Records WeChat data sync runs as log rows and keeps an account's fans sync status in step with
 * its fans sync log. buildDefaultLog creates an ONGOING log and saves it through
 * saveOrUpdateInNewTransaction, which also copies the status of a FANS log onto the account's
 * AuthorizerInfo. hasTaskOngoing asks whether an unexpired ongoing log exists for an account and
 * sync type.
 */
package com.ixtavan.tianxiao.sal.wechat.impl;

import com.ixtavan.tianxiao.dal.wechat.constant.WechatDataSyncStatus;
import com.ixtavan.tianxiao.dal.wechat.constant.WechatDataSyncType;
import com.ixtavan.tianxiao.dal.wechat.dao.AuthorizerInfoDao;
import com.ixtavan.tianxiao.dal.wechat.dao.OrgWechatDataSyncLogDao;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizerInfo;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatDataSyncLog;
import com.ixtavan.tianxiao.sal.wechat.api.WechatDataSyncLogService;

import java.util.Date;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The sync logs; the account's fans sync state (AuthorizerInfo fansSyncStatus, which holds the fans APIs while
 * ONGOING) follows its fans sync log. Syncs left ongoing by an earlier run are marked failed at start.
 */
@Service
public class WechatDataSyncLogServiceImpl implements WechatDataSyncLogService, InitializingBean {

    @Autowired
    private OrgWechatDataSyncLogDao orgWechatDataSyncLogDao;
    @Autowired
    private AuthorizerInfoDao authorizerInfoDao;
    @Lazy
    @Autowired
    private WechatDataSyncLogService self;

    @Override
    public void afterPropertiesSet() {
        authorizerInfoDao.resetOngoingStatus();
    }

    @Override
    public boolean hasTaskOngoing(String authorizerAppId, WechatDataSyncType syncType) {
        Integer count = orgWechatDataSyncLogDao.countOnGoingAndUnExpired(authorizerAppId, syncType);
        // A null count from the DAO counts as no task ongoing.
        return count != null && count > 0;
    }

    @Override
    public OrgWechatDataSyncLog buildDefaultLog(String authorizerAppId, WechatDataSyncType syncType, Date startTime,
            Integer amountExpected, Date expireTime) {
        Date now = new Date();
        OrgWechatDataSyncLog syncLog = new OrgWechatDataSyncLog();
        syncLog.setAuthorizerAppId(authorizerAppId);
        syncLog.setSyncType(syncType.getValue());
        syncLog.setStatus(WechatDataSyncStatus.ONGOING.getValue());
        syncLog.setAmountExpected(amountExpected);
        syncLog.setAmountCompleted(0);
        syncLog.setStartTime(startTime);
        syncLog.setExpireTime(expireTime);
        syncLog.setCreateTime(now);
        syncLog.setUpdateTime(now);
        // Saved through the proxy in its own transaction, so the ongoing log commits even if the
        // caller's transaction later rolls back.
        self.saveOrUpdateInNewTransaction(syncLog);
        return syncLog;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
    public void saveOrUpdateInNewTransaction(OrgWechatDataSyncLog syncLog) {
        orgWechatDataSyncLogDao.saveOrUpdate(syncLog);
        // Only FANS logs touch the account; its AuthorizerInfo row is written only when the stored
        // status differs, and then only the fansSyncStatus and updateTime columns.
        if (syncLog.getSyncType() != null && syncLog.getSyncType() == WechatDataSyncType.FANS.getValue()) {
            AuthorizerInfo authorizerInfo = authorizerInfoDao.getByAuthorizerAppId(syncLog.getAuthorizerAppId());
            if (authorizerInfo != null && !syncLog.getStatus().equals(authorizerInfo.getFansSyncStatus())) {
                authorizerInfo.setFansSyncStatus(syncLog.getStatus());
                authorizerInfo.setUpdateTime(new Date());
                authorizerInfoDao.update(authorizerInfo, "fansSyncStatus", "updateTime");
            }
        }
    }
}
