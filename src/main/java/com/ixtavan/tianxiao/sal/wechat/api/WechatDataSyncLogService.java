package com.ixtavan.tianxiao.sal.wechat.api;

import com.ixtavan.tianxiao.dal.wechat.constant.WechatDataSyncType;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatDataSyncLog;

import java.util.Date;

/**
 * The log of the data syncs (fans, media) of an official account with WeChat.
 */
public interface WechatDataSyncLogService {

    /** Whether a sync of that type runs (ongoing and not expired) for the account. */
    boolean hasTaskOngoing(String authorizerAppId, WechatDataSyncType syncType);

    /** A new ongoing log of the account's sync, saved. */
    OrgWechatDataSyncLog buildDefaultLog(String authorizerAppId, WechatDataSyncType syncType, Date startTime,
            Integer amountExpected, Date expireTime);

    /** Saves the log in a transaction of its own (so that progress shows while the sync runs). */
    void saveOrUpdateInNewTransaction(OrgWechatDataSyncLog syncLog);
}
