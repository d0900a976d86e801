package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.WxBizScheduleDao;
import com.ixtavan.tianxiao.dal.org.po.WxBizSchedule;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * JDBC dao of scheduled business jobs.
 */
@Repository
public class WxBizScheduleDaoImpl extends JdbcTemplateDaoSupport<WxBizSchedule> implements WxBizScheduleDao {

    public WxBizScheduleDaoImpl() {
        super(WxBizSchedule.class);
    }

    /**
     * Moves the job of the business type and key from origStatus to newStatus; returns how many rows
     * changed (0 when the job was not in origStatus).
     */
    @Override
    public int updateForChangeStatusByBizTypeAndKey(Integer bizType, Long bizKey, Integer origStatus,
            Integer newStatus) {
        Map<String, Object> params = new HashMap<>();
        params.put("bizType", bizType);
        params.put("bizKey", bizKey);
        params.put("origStatus", origStatus);
        params.put("newStatus", newStatus);
        params.put("now", new Date());
        return getNamedJdbcTemplate().update("update yunying.wx_biz_schedule set status = :newStatus, update_time = :now"
                + " where biz_type = :bizType and biz_key = :bizKey and status = :origStatus", params);
    }

    /**
     * Jobs with the status due at or before now, earliest first.
     */
    @Override
    public List<WxBizSchedule> queryByScheduleTimeAndStatus(Date now, Integer status) {
        SingleSqlBuilder<WxBizSchedule> builder = createSqlBuilder();
        builder.le("scheduleTime", now);
        builder.eq("status", status);
        builder.asc("scheduleTime", "id");
        return queryList(builder);
    }
}
