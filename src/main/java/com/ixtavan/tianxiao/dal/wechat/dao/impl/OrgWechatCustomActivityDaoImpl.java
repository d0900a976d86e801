/*
 * Finds and hard-deletes custom WeChat activity rows keyed by activity id plus activity type, both
 * methods building that condition through byActivity.
 */
package com.ixtavan.tianxiao.dal.wechat.dao.impl;

import com.ixtavan.tianxiao.dal.wechat.dao.OrgWechatCustomActivityDao;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatCustomActivity;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class OrgWechatCustomActivityDaoImpl extends JdbcTemplateDaoSupport<OrgWechatCustomActivity>
        implements OrgWechatCustomActivityDao {

    /** The latest row of the activity, or null. */
    @Override
    public OrgWechatCustomActivity get(Integer activityId, Integer activityType) {
        SingleSqlBuilder<OrgWechatCustomActivity> builder = byActivity(activityId, activityType);
        // Several rows may share the key; id descending with a limit of 1 keeps the newest.
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    @Override
    public void deleteBy(Integer activityId, Integer activityType) {
        // Unlike get, this removes all rows matching the pair, not just the newest, and removes
        // them rather than marking them.
        delete(byActivity(activityId, activityType));
    }

    /**
     * Builds a fresh builder on each call, so the order and limit that get adds never carry over
     * into deleteBy.
     */
    private SingleSqlBuilder<OrgWechatCustomActivity> byActivity(Integer activityId, Integer activityType) {
        SingleSqlBuilder<OrgWechatCustomActivity> builder = createSqlBuilder();
        builder.eq("activityId", activityId);
        builder.eq("activityType", activityType);
        return builder;
    }
}
