/*
 * Reads the prize rows of a draw through the SQL builder and records wins with one conditional
 * update statement.
 */
package com.ixtavan.tianxiao.dal.activity.dao.draw.impl;

import com.ixtavan.tianxiao.dal.activity.dao.draw.PrizeInfoDao;
import com.ixtavan.tianxiao.dal.activity.po.draw.PrizeInfo;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class PrizeInfoDaoImpl extends JdbcTemplateDaoSupport<PrizeInfo> implements PrizeInfoDao {

    @Override
    public List<PrizeInfo> getPrizeInfosByActivityId(Long activityId) {
        SingleSqlBuilder<PrizeInfo> builder = createSqlBuilder();
        builder.eq("activityId", activityId);
        // Ascending grade, so the list starts at the lowest grade number.
        builder.asc("grade");
        return queryList(builder);
    }

    @Override
    public PrizeInfo getPrizeByCondition(Long activityId, Integer grade) {
        SingleSqlBuilder<PrizeInfo> builder = createSqlBuilder();
        builder.eq("activityId", activityId);
        builder.eq("grade", grade);
        return uniqueResult(builder);
    }

    /** The check and the increment are one statement, so concurrent draws cannot give out more than countLimit. */
    @Override
    public int updateWinNum(Long id) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        // With count_limit 10 and win_num 9, the call sets win_num to 10 and returns 1; the next
        // call matches no row and returns 0, which callers must treat as the prize being gone. An
        // unknown id also returns 0.
        return getNamedJdbcTemplate().update("update yunying.tx_activity_draw_prize set win_num = win_num + 1"
                + " where id = :id and win_num < count_limit", params);
    }
}
