package com.ixtavan.tianxiao.dal.activity.dao.impl;

import com.ixtavan.tianxiao.dal.activity.dao.TxActivityCommonDao;
import com.ixtavan.tianxiao.dal.activity.po.TxActivityCommon;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * The merged list of all kinds of activities (yunying.tx_activity_common).
 */
@Repository
public class TxActivityCommonDaoImpl extends JdbcTemplateDaoSupport<TxActivityCommon> implements TxActivityCommonDao {

    /** Activity states by time, as the list filter passes them. */
    static final int NOT_START = 1;
    static final int RUNNING = 2;
    static final int IS_END = 3;

    /** Sort flag: 1 orders by access count (most popular first), else newest first. */
    static final int SORT_BY_POPULAR = 1;

    /**
     * The org's activities of the given template types that are not deleted. sortedByPopular 1 orders by
     * access count; state (1 not started, 2 running, 3 ended, null all) filters by the start and end times.
     */
    @Override
    public List<TxActivityCommon> getTxActivityList(Long orgId, Collection<Integer> types, PageDto pageInfo,
            Integer sortedByPopular, Integer state) {
        SingleSqlBuilder<TxActivityCommon> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.in("templateTypeId", types);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        Date now = new Date();
        if (state != null) {
            if (state == NOT_START) {
                builder.gt("startTime", now);
            } else if (state == RUNNING) {
                builder.le("startTime", now);
                builder.ge("endTime", now);
            } else if (state == IS_END) {
                builder.lt("endTime", now);
            }
        }
        if (sortedByPopular != null && sortedByPopular == SORT_BY_POPULAR) {
            builder.desc("accessCount");
        }
        builder.desc("createTime", "id");
        builder.setPage(pageInfo);
        return queryList(builder);
    }

    /**
     * The row of one activity, taking (orgId, templateTypeId, activityId) as its callers pass them; a null org
     * id does not filter.
     */
    @Override
    public TxActivityCommon getTxActivityCommon(Long orgId, Integer templateTypeId, Long activityId) {
        SingleSqlBuilder<TxActivityCommon> builder = createSqlBuilder();
        if (orgId != null) {
            builder.eq("orgId", orgId);
        }
        builder.eq("templateTypeId", templateTypeId);
        builder.eq("activityId", activityId);
        return uniqueResult(builder);
    }

    @Override
    public Integer getActivityTotal(Long orgId) {
        SingleSqlBuilder<TxActivityCommon> builder = createSqlBuilder();
        builder.count("id", "num");
        builder.eq("orgId", orgId);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        return queryForObject(builder, Integer.class);
    }

    @Override
    public List<TxActivityCommon> selectUnEndedActivityList(long orgId) {
        SingleSqlBuilder<TxActivityCommon> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        builder.ge("endTime", new Date());
        builder.desc("id");
        return queryList(builder);
    }
}
