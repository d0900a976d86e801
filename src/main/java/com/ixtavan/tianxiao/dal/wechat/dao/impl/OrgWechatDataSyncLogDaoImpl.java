/*
 * Reads the data sync log of official accounts for one sync type at a time: the latest entry for
 * an account, and how many syncs are still ongoing and unexpired. Both methods match the type by
 * its stored value, so syncType must not be null.
 */
package com.ixtavan.tianxiao.dal.wechat.dao.impl;

import com.ixtavan.tianxiao.dal.wechat.constant.WechatDataSyncStatus;
import com.ixtavan.tianxiao.dal.wechat.constant.WechatDataSyncType;
import com.ixtavan.tianxiao.dal.wechat.dao.OrgWechatDataSyncLogDao;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatDataSyncLog;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Date;

import org.springframework.stereotype.Repository;

@Repository
public class OrgWechatDataSyncLogDaoImpl extends JdbcTemplateDaoSupport<OrgWechatDataSyncLog>
        implements OrgWechatDataSyncLogDao {

    /** The latest sync of that type for the account, or null. */
    @Override
    public OrgWechatDataSyncLog getByAuthorizerAppId(String authorizerAppId, WechatDataSyncType syncType) {
        SingleSqlBuilder<OrgWechatDataSyncLog> builder = createSqlBuilder();
        builder.eq("authorizerAppId", authorizerAppId);
        builder.eq("syncType", syncType.getValue());
        // Newest entry first by id, capped to one row.
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    /** Syncs of that type still ongoing and not past their expire time. */
    @Override
    public Integer countOnGoingAndUnExpired(String authorizerAppId, WechatDataSyncType syncType) {
        SingleSqlBuilder<OrgWechatDataSyncLog> builder = createSqlBuilder();
        // Counts ids into the alias num, which is read back as a single Integer.
        builder.count("id", "num");
        builder.eq("authorizerAppId", authorizerAppId);
        builder.eq("syncType", syncType.getValue());
        builder.eq("status", WechatDataSyncStatus.ONGOING.getValue());
        // The expire time must lie after now, so an ongoing sync whose expire time passed a minute
        // ago counts as 0 even though its status still says ongoing.
        builder.gt("expireTime", new Date());
        return queryForObject(builder, Integer.class);
    }
}
