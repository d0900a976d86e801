/*
 * Queries links between WeChat open ids and an org's entities, each method narrowing by account
 * app id and entity type plus open id, entity id or org id. The lists come newest first by id,
 * while getBy caps to one row for a single result. Nothing here writes or deletes.
 */
package com.ixtavan.tianxiao.dal.wechat.dao.impl;

import com.ixtavan.tianxiao.dal.wechat.constant.WechatOpenIdEntityType;
import com.ixtavan.tianxiao.dal.wechat.dao.OrgWechatOpenIdRecordDao;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatOpenIdRecord;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Open id to consulter/student/teacher links (yunying.org_wechat_openid_record). The Long argument named
 * openId in getBy and in the three-argument listBy is the org id, as their callers pass it.
 */
@Repository
public class OrgWechatOpenIdRecordDaoImpl extends JdbcTemplateDaoSupport<OrgWechatOpenIdRecord>
        implements OrgWechatOpenIdRecordDao {

    @Override
    public List<OrgWechatOpenIdRecord> listBy(String authorizerAppId, String openId, WechatOpenIdEntityType entityType) {
        SingleSqlBuilder<OrgWechatOpenIdRecord> builder = createSqlBuilder();
        builder.eq("authorizerAppId", authorizerAppId);
        builder.eq("openId", openId);
        // The enum's stored value is matched, so entityType must not be null.
        builder.eq("entityType", entityType.getValue());
        builder.desc("id");
        return queryList(builder);
    }

    @Override
    public List<OrgWechatOpenIdRecord> listBy(String authorizerAppId, Long entityId, String openId,
            WechatOpenIdEntityType entityType) {
        SingleSqlBuilder<OrgWechatOpenIdRecord> builder = createSqlBuilder();
        builder.eq("authorizerAppId", authorizerAppId);
        // Same as the three-argument listBy by open id but also pinned to one entity id; several
        // records can still come back, newest first.
        builder.eq("entityId", entityId);
        builder.eq("openId", openId);
        builder.eq("entityType", entityType.getValue());
        builder.desc("id");
        return queryList(builder);
    }

    /** The latest link of the org's entity under the account, or null. */
    @Override
    public OrgWechatOpenIdRecord getBy(String authorizerAppId, Long orgId, Long entityId,
            WechatOpenIdEntityType entityType) {
        SingleSqlBuilder<OrgWechatOpenIdRecord> builder = createSqlBuilder();
        builder.eq("authorizerAppId", authorizerAppId);
        builder.eq("orgId", orgId);
        builder.eq("entityId", entityId);
        builder.eq("entityType", entityType.getValue());
        // Id descending with a limit of 1 picks the newest link when the entity has been linked
        // more than once.
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    @Override
    public List<OrgWechatOpenIdRecord> listBy(Long orgId, String appId, WechatOpenIdEntityType entityType) {
        SingleSqlBuilder<OrgWechatOpenIdRecord> builder = createSqlBuilder();
        // No open id is given, so this lists every link of that entity type the org has under the
        // account, newest first.
        builder.eq("orgId", orgId);
        builder.eq("authorizerAppId", appId);
        builder.eq("entityType", entityType.getValue());
        builder.desc("id");
        return queryList(builder);
    }
}
