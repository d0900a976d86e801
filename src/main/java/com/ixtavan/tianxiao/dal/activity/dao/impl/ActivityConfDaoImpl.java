/*
 * Loads activity configurations for a list of activity ids and indexes them by activity id.
 */
package com.ixtavan.tianxiao.dal.activity.dao.impl;

import com.ixtavan.tianxiao.dal.activity.dao.ActivityConfDao;
import com.ixtavan.tianxiao.dal.activity.po.ActivityConf;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class ActivityConfDaoImpl extends JdbcTemplateDaoSupport<ActivityConf> implements ActivityConfDao {

    @Override
    public Map<Long, ActivityConf> getConfigMapByActivityIds(List<Long> activityIds) {
        SingleSqlBuilder<ActivityConf> builder = createSqlBuilder();
        builder.in("activityId", activityIds);
        Map<Long, ActivityConf> result = new HashMap<>();
        for (ActivityConf conf : queryList(builder)) {
            // When several rows share an activity id, the last one read replaces the earlier ones;
            // ids without a config are absent.
            result.put(conf.getActivityId(), conf);
        }
        return result;
    }
}
