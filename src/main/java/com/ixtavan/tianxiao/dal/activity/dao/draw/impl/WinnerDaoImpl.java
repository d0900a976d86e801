/*
 * Stores prize winners and reads them back for lists and statistics. An insert yields the new
 * drawId. Paged lists walk backward from the last drawId seen, and check-in later fills the
 * contact columns of the same row. The aggregates group wins by grade or by activity inside a row
 * callback, and the total over several activities takes an optional creation-time window.
 */
package com.ixtavan.tianxiao.dal.activity.dao.draw.impl;

import com.ixtavan.tianxiao.dal.activity.dao.draw.WinnerDao;
import com.ixtavan.tianxiao.dal.activity.dto.PageInfo;
import com.ixtavan.tianxiao.dal.activity.po.draw.Winner;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Prize winners of draws (yunying.tx_activity_draw_winner); drawId is the winner's id.
 */
@Repository
public class WinnerDaoImpl extends JdbcTemplateDaoSupport<Winner> implements WinnerDao {

    @Override
    public Long insertWinner(Winner winner) {
        save(winner);
        // The id comes back in drawId, which is the winner's key in this table.
        return winner.getDrawId();
    }

    @Override
    public List<Winner> selectWinnerListByPage(long activityId, PageInfo pageInfo) {
        SingleSqlBuilder<Winner> builder = createSqlBuilder();
        builder.eq("activityId", activityId);
        if (pageInfo != null) {
            // Keyset paging: a lastId of 120 with descending drawId starts the page at the next
            // winner below 120, while null or 0 starts from the newest.
            if (pageInfo.getLastId() != null && pageInfo.getLastId() != 0) {
                builder.lt("drawId", pageInfo.getLastId());
            }
            // A null pageInfo skips both the lastId bound and the page limit, so every winner of
            // the activity is returned.
            builder.setPage(pageInfo.getPageDto());
        }
        builder.desc("drawId");
        return queryList(builder);
    }

    /** Stores the contact details the winner checked in with. */
    @Override
    public void updateCheckInInfo(Winner winner) {
        // Only these five columns are written, so the prize and activity fields of the row stay as
        // the draw stored them.
        update(winner, "name", "mobile", "address", "userInfo", "checkInTime");
    }

    @Override
    public Winner selectWinnerById(Long id) {
        return getById(id);
    }

    /** Wins per prize grade within the window. */
    @Override
    public Map<Integer, Integer> selectPrizesByDate(long activityId, Date startTime, Date endTime) {
        SingleSqlBuilder<Winner> builder = createSqlBuilder("grade");
        builder.count("drawId", "num");
        builder.eq("activityId", activityId);
        builder.between("createTime", startTime, endTime);
        builder.group("grade");
        Map<Integer, Integer> result = new HashMap<>();
        getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(), rs -> {
            // Grades with no wins in the window are absent from the map.
            result.put(rs.getInt("grade"), rs.getInt("num"));
        });
        return result;
    }

    @Override
    public Map<Long, Integer> selectTotalByActivityId(List<Long> activityIds) {
        // Counts winner rows per activity; activities without winners are absent, so callers must
        // read a missing key as 0.
        SingleSqlBuilder<Winner> builder = createSqlBuilder("activityId");
        builder.count("drawId", "num");
        builder.in("activityId", activityIds);
        builder.group("activityId");
        Map<Long, Integer> result = new HashMap<>();
        getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(), rs -> {
            result.put(rs.getLong("activityId"), rs.getInt("num"));
        });
        return result;
    }

    @Override
    public Integer getWinnerTotal(List<Long> activityIds, Date startTime, Date endTime) {
        SingleSqlBuilder<Winner> builder = createSqlBuilder();
        builder.count("drawId", "num");
        builder.in("activityId", activityIds);
        // The window applies only when both ends are given; otherwise the total covers all time.
        if (startTime != null && endTime != null) {
            builder.between("createTime", startTime, endTime);
        }
        return queryForObject(builder, Integer.class);
    }
}
