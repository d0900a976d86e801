/*
 * Runs one incremental fans sync for a single account as a Runnable for TaskHelper's worker
 * threads, logging the number of fans synced.
 */
package com.ixtavan.tianxiao.sal.wechat.task;

import com.ixtavan.tianxiao.sal.wechat.api.FansService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes the account's new followers from WeChat into the stored fans (FansService syncFansIncrement), on a worker
 * of TaskHelper.
 */
public class FansSyncJob implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(FansSyncJob.class);

    private final FansService fansService;
    private final String authorizerAppId;

    public FansSyncJob(FansService fansService, String authorizerAppId) {
        this.fansService = fansService;
        this.authorizerAppId = authorizerAppId;
    }

    public String getAuthorizerAppId() {
        return authorizerAppId;
    }

    @Override
    public void run() {
        // Every exception is caught and logged with the app id, so a failed sync shows in the log
        // instead of only in the Future returned by the executor.
        try {
            Integer synced = fansService.syncFansIncrement(authorizerAppId);
            log.info("wechat - FansSyncJob - done - appId:{}, synced:{}", authorizerAppId, synced);
        } catch (Exception e) {
            log.warn("wechat - FansSyncJob - fail - appId:{}", authorizerAppId, e);
        }
    }
}
