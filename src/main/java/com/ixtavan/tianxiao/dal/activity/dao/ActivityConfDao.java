package com.ixtavan.tianxiao.dal.activity.dao;

import com.ixtavan.tianxiao.dal.activity.po.ActivityConf;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;
import java.util.Map;

public interface ActivityConfDao extends CommonDao<ActivityConf> {

    /**
     * The configurations of the given activities, keyed by activity id.
     */
    Map<Long, ActivityConf> getConfigMapByActivityIds(List<Long> activityIds);
}
