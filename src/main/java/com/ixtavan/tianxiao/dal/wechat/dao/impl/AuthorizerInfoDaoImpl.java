/*
 * Reads and soft-deletes the rows of authorised official accounts through the SQL builder of
 * JdbcTemplateDaoSupport, and resets interrupted sync states with plain named-parameter SQL.
 * Lookups filter by org id, original id, app id or a set of org ids. getExistOrgIds is built on
 * getAuthorizerInfosByOrgIds. Both delete methods go through markDeleted, so a delete only writes
 * the deleted flag and the update time.
 */
package com.ixtavan.tianxiao.dal.wechat.dao.impl;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.wechat.constant.WechatDataSyncStatus;
import com.ixtavan.tianxiao.dal.wechat.dao.AuthorizerInfoDao;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizerInfo;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Authorised official accounts (yunying.org_wechat_authorizer_info); deleting marks is_del, and the lookups
 * skip deleted rows unless asked to contain them.
 */
@Repository
public class AuthorizerInfoDaoImpl extends JdbcTemplateDaoSupport<AuthorizerInfo> implements AuthorizerInfoDao {

    @Override
    public void deleteByOrgId(Integer orgId) {
        // Soft delete: the org's rows are marked deleted with a fresh update time rather than
        // removed.
        markDeleted("orgId", orgId);
    }

    @Override
    public void deleteByAuthorizerAppId(String authorizerAppId) {
        markDeleted("authorizerAppId", authorizerAppId);
    }

    /** Syncs still marked ongoing (e.g. cut off by a restart) are marked failed. */
    @Override
    public void resetOngoingStatus() {
        Map<String, Object> params = new HashMap<>();
        // One params map feeds two separate updates because each status column is checked and
        // reset on its own; a row with fans ongoing and media news already done ends with only
        // fans_sync_status set to END_FAIL.
        params.put("ongoing", WechatDataSyncStatus.ONGOING.getValue());
        params.put("fail", WechatDataSyncStatus.END_FAIL.getValue());
        getNamedJdbcTemplate().update("update yunying.org_wechat_authorizer_info set fans_sync_status = :fail"
                + " where fans_sync_status = :ongoing", params);
        getNamedJdbcTemplate().update("update yunying.org_wechat_authorizer_info set media_news_sync_status = :fail"
                + " where media_news_sync_status = :ongoing", params);
    }

    @Override
    public AuthorizerInfo getByOrgId(Integer orgId) {
        // Deleted rows are skipped.
        return getByOrgId(orgId, false);
    }

    @Override
    public AuthorizerInfo getByOrgId(Integer orgId, boolean containDel) {
        SingleSqlBuilder<AuthorizerInfo> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        if (!containDel) {
            builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        }
        // An org can have several rows, including deleted ones when containDel is true; ordering
        // by id descending with a max size of 1 returns only the newest.
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    /** By the account's original id (the ToUserName of the messages it receives). */
    @Override
    public AuthorizerInfo getByUserName(String userName) {
        SingleSqlBuilder<AuthorizerInfo> builder = createSqlBuilder();
        builder.eq("userName", userName);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        // Unlike getByOrgId, no order or row limit is set here, so the query expects at most one
        // non-deleted row for the user name.
        return uniqueResult(builder);
    }

    @Override
    public AuthorizerInfo getByAuthorizerAppId(String authorizerAppId) {
        SingleSqlBuilder<AuthorizerInfo> builder = createSqlBuilder();
        builder.eq("authorizerAppId", authorizerAppId);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        return uniqueResult(builder);
    }

    /** Org id to the app id of its account, for the orgs that have one. */
    @Override
    public Map<Long, String> getExistOrgIds(List<Long> orgIds) {
        Map<Long, String> result = new HashMap<>();
        for (AuthorizerInfo info : getAuthorizerInfosByOrgIds(orgIds)) {
            // The Integer org id is widened to long so the keys match the Long ids passed in; if
            // an org has several non-deleted rows, put keeps the app id of the last one iterated.
            result.put(info.getOrgId().longValue(), info.getAuthorizerAppId());
        }
        return result;
    }

    @Override
    public List<AuthorizerInfo> getAuthorizerInfosByOrgIds(Collection<Long> orgIds) {
        SingleSqlBuilder<AuthorizerInfo> builder = createSqlBuilder();
        builder.in("orgId", orgIds);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        return queryList(builder);
    }

    /**
     * Shared by both delete methods: property names the column to match and value its value, so
     * ("orgId", 42) marks the rows of org 42 deleted.
     */
    private void markDeleted(String property, Object value) {
        Map<String, Object> params = new HashMap<>();
        params.put(property, value);
        params.put("isDel", DeleteStatus.DELETED.getValue());
        params.put("updateTime", new Date());
        // Only isDel and updateTime are listed as the columns to write; the other entry of the map
        // is the match condition.
        update(params, "isDel", "updateTime");
    }
}
