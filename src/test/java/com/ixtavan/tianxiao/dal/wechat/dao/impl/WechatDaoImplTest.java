/*
 * Integration tests for unified WeChat account groups, authorizer records and data-sync logs. They
 * cover a master org with two campus orgs, lookups from any member, and the group's removal once
 * no campus is left. They also cover resetting ongoing syncs, lookups that skip deleted
 * authorizers, and counting only ongoing syncs that have not expired.
 */
package com.ixtavan.tianxiao.dal.wechat.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.wechat.constant.WechatDataSyncStatus;
import com.ixtavan.tianxiao.dal.wechat.constant.WechatDataSyncType;
import com.ixtavan.tianxiao.dal.wechat.dao.AuthorizerInfoDao;
import com.ixtavan.tianxiao.dal.wechat.dao.OrgWechatDataSyncLogDao;
import com.ixtavan.tianxiao.dal.wechat.dao.UnifiedWechatAccountDao;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizerInfo;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatDataSyncLog;
import com.ixtavan.tianxiao.dal.wechat.po.UnifiedWechatAccount;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class WechatDaoImplTest {

    @Autowired
    private UnifiedWechatAccountDao unifiedDao;
    @Autowired
    private AuthorizerInfoDao authorizerInfoDao;
    @Autowired
    private OrgWechatDataSyncLogDao syncLogDao;

    /**
     * Upper bound 2,000,000,000 leaves room for master + 2 below Integer.MAX_VALUE.
     */
    private static int randomOrgId() {
        return ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
    }

    @Test
    void campusGroupFollowsItsMaster() {
        int master = randomOrgId();
        UnifiedWechatAccount masterRow = UnifiedWechatAccount.newInstance((long) master, 1L, 0);
        unifiedDao.save(masterRow);
        unifiedDao.save(UnifiedWechatAccount.newInstance(master + 1L, 2L, master));
        unifiedDao.save(UnifiedWechatAccount.newInstance(master + 2L, 3L, master));

        // From campus master + 2 with true the group of three comes back. From the master with
        // false, two.
        assertEquals(3, unifiedDao.listAllCampusWithAnyOneOrgInfo(master + 2L, true).size());
        assertEquals(2, unifiedDao.listAllCampusWithAnyOneOrgInfo((long) master, false).size());
        assertNotNull(unifiedDao.findMasterAccountWithAnyCampusOrgId(master + 1, false));
        // Requiring finished init gives null until the master's status is set to IS_INIT_OVER and
        // updated.
        assertNull(unifiedDao.findMasterAccountWithAnyCampusOrgId(master + 1, true));
        masterRow.setInitStatus(UnifiedWechatAccount.IS_INIT_OVER);
        unifiedDao.update(masterRow);
        assertEquals(Long.valueOf(master), unifiedDao.findMasterAccountWithAnyCampusOrgId(master + 1, true).getOrgId());

        unifiedDao.deleteSlaveCampusByOrgId(master + 1L);
        // One campus remains, so no reset happens. After the second campus is deleted the reset
        // reports true and the master's normal record is gone.
        assertFalse(unifiedDao.resetOrgWechatTypeIfNecessary(master));
        unifiedDao.deleteSlaveCampusByOrgId(master + 2L);
        assertTrue(unifiedDao.resetOrgWechatTypeIfNecessary(master));
        assertNull(unifiedDao.findUnifiedWechatRecord((long) master, true, DeleteStatus.NORMAL.getValue()));
    }

    @Test
    void authorizerLookupsSkipDeletedAccountsAndOngoingSyncsAreReset() {
        int orgId = randomOrgId();
        AuthorizerInfo info = new AuthorizerInfo();
        info.setOrgId(orgId);
        info.setAuthorizerAppId("wx" + UUID.randomUUID());
        info.setFansSyncStatus(WechatDataSyncStatus.ONGOING.getValue());
        authorizerInfoDao.save(info);

        // Takes no org id, so every ongoing fans sync in the table is expected to become END_FAIL.
        authorizerInfoDao.resetOngoingStatus();
        assertEquals(Integer.valueOf(WechatDataSyncStatus.END_FAIL.getValue()),
                authorizerInfoDao.getByOrgId(orgId).getFansSyncStatus());

        authorizerInfoDao.deleteByAuthorizerAppId(info.getAuthorizerAppId());
        // The default lookup skips the deleted authorizer, while passing true still finds its row.
        assertNull(authorizerInfoDao.getByOrgId(orgId));
        assertNotNull(authorizerInfoDao.getByOrgId(orgId, true));
    }

    @Test
    void onlyUnexpiredOngoingSyncsCount() {
        String appId = "wx" + UUID.randomUUID();
        long now = System.currentTimeMillis();
        syncLog(appId, WechatDataSyncStatus.ONGOING, now + 60_000);
        syncLog(appId, WechatDataSyncStatus.ONGOING, now - 60_000);
        syncLog(appId, WechatDataSyncStatus.END_SUCCESS, now + 60_000);

        assertEquals(Integer.valueOf(1), syncLogDao.countOnGoingAndUnExpired(appId, WechatDataSyncType.FANS));
        // Expects the status of the last row saved for the app, END_SUCCESS.
        assertEquals(Integer.valueOf(WechatDataSyncStatus.END_SUCCESS.getValue()),
                syncLogDao.getByAuthorizerAppId(appId, WechatDataSyncType.FANS).getStatus());
    }

    private void syncLog(String appId, WechatDataSyncStatus status, long expire) {
        OrgWechatDataSyncLog log = new OrgWechatDataSyncLog();
        log.setAuthorizerAppId(appId);
        log.setSyncType(WechatDataSyncType.FANS.getValue());
        log.setStatus(status.getValue());
        log.setExpireTime(new Date(expire));
        syncLogDao.save(log);
    }
}
