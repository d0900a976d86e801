/*
 * Stores enrollments and reads them back by activity: paged lists newest first, counts, and the
 * latest enrollment for a mobile number.
 */
package com.ixtavan.tianxiao.dal.activity.dao.impl;

import com.ixtavan.tianxiao.dal.activity.dao.EnrollDao;
import com.ixtavan.tianxiao.dal.activity.dto.PageInfo;
import com.ixtavan.tianxiao.dal.activity.po.ActivityEnroll;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Enrollments to general activities; the uid arguments are activity ids.
 */
@Repository
public class EnrollDaoImpl extends JdbcTemplateDaoSupport<ActivityEnroll> implements EnrollDao {

    @Override
    public List<ActivityEnroll> selectEnrollsByActivityId(long uid, PageInfo pageInfo) {
        SingleSqlBuilder<ActivityEnroll> builder = createSqlBuilder();
        builder.eq("activityId", uid);
        if (pageInfo != null) {
            // Keyset paging: rows below the last id seen, newest first, while null or 0 starts
            // from the newest; a null pageInfo returns every enrollment.
            if (pageInfo.getLastId() != null && pageInfo.getLastId() != 0) {
                builder.lt("id", pageInfo.getLastId());
            }
            builder.setPage(pageInfo.getPageDto());
        }
        builder.desc("id");
        return queryList(builder);
    }

    @Override
    public void insertEnroll(ActivityEnroll activityEnroll) {
        save(activityEnroll);
    }

    @Override
    public int getEnrollCount(long uid) {
        SingleSqlBuilder<ActivityEnroll> builder = createSqlBuilder();
        builder.count("id", "num");
        builder.eq("activityId", uid);
        // Counts every enrollment of the activity, with no time window.
        return queryForObject(builder, Integer.class);
    }

    @Override
    public ActivityEnroll selectEnrollByMobile(long uid, String mobile) {
        SingleSqlBuilder<ActivityEnroll> builder = createSqlBuilder();
        builder.eq("activityId", uid);
        builder.eq("mobile", mobile);
        builder.desc("id");
        // Descending id with one row makes the lookup return the latest enrollment for that mobile
        // when it was used more than once.
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    /** Enrollments to the given activities, created within the window when both ends are given. */
    @Override
    public Integer getEnrollTotal(List<Long> activityIds, Date startDate, Date endDate) {
        SingleSqlBuilder<ActivityEnroll> builder = createSqlBuilder();
        builder.count("id", "num");
        builder.in("activityId", activityIds);
        // With either end null, enrollments from all time are counted.
        if (startDate != null && endDate != null) {
            builder.between("createTime", startDate, endDate);
        }
        return queryForObject(builder, Integer.class);
    }
}
