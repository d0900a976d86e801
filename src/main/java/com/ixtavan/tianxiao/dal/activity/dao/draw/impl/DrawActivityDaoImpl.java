package com.ixtavan.tianxiao.dal.activity.dao.draw.impl;

import com.ixtavan.tianxiao.dal.activity.dao.draw.DrawActivityDao;
import com.ixtavan.tianxiao.dal.activity.po.draw.DrawInfo;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.util.GenericsUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Draw activities (yunying.tx_activity_draw). getDrawInfoDetail takes the activity id first and the org id
 * second, as its callers pass them; a null org id does not filter.
 */
@Repository
public class DrawActivityDaoImpl extends JdbcTemplateDaoSupport<DrawInfo> implements DrawActivityDao {

    @Override
    public Long addDrawActivity(DrawInfo drawInfo) {
        save(drawInfo);
        return drawInfo.getActivityId();
    }

    @Override
    public void updateDrawActivity(DrawInfo drawInfo) {
        update(drawInfo);
    }

    @Override
    public DrawInfo getDrawInfoDetail(Long activityId, Long orgId) {
        return getDrawInfoDetail(activityId, orgId, null);
    }

    /** As the two-argument form; a non-null templateTypeId must match too. */
    @Override
    public DrawInfo getDrawInfoDetail(Long activityId, Long orgId, Integer templateTypeId) {
        SingleSqlBuilder<DrawInfo> builder = createSqlBuilder();
        builder.eq("activityId", activityId);
        if (orgId != null) {
            builder.eq("orgId", orgId);
        }
        if (templateTypeId != null) {
            builder.eq("templateTypeId", templateTypeId);
        }
        return uniqueResult(builder);
    }

    /**
     * The org's draws that are not deleted, newest first, taking (status, lastId, orgId, page) as its callers
     * pass them: a null status does not filter, a lastId other than null or 0 keeps only older draws.
     */
    @Override
    public List<DrawInfo> listDrawActivity(Integer status, Long lastId, Long orgId, PageDto pageDto) {
        SingleSqlBuilder<DrawInfo> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        if (status != null) {
            builder.eq("status", status);
        }
        if (lastId != null && lastId != 0) {
            builder.lt("activityId", lastId);
        }
        builder.desc("activityId");
        builder.setPage(pageDto);
        return queryList(builder);
    }

    @Override
    public Map<Long, List<Long>> getDrawActivitysByIds(List<Long> orgIds, Date start, Date end) {
        SingleSqlBuilder<DrawInfo> builder = createSqlBuilder("activityId", "orgId");
        builder.in("orgId", orgIds);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        if (start != null && end != null) {
            builder.between("createTime", start, end);
        }
        Map<Long, List<Long>> result = new HashMap<>();
        for (DrawInfo info : queryList(builder)) {
            GenericsUtils.addListIfNotExists(result, info.getOrgId(), info.getActivityId());
        }
        return result;
    }

    @Override
    public List<Long> getExistOrgIds(List<Long> orgIds) {
        SingleSqlBuilder<DrawInfo> builder = createSqlBuilder("orgId");
        builder.in("orgId", orgIds);
        builder.group("orgId");
        return queryForList(builder, Long.class);
    }

    /** The org's draws that are not deleted and run now. */
    @Override
    public List<DrawInfo> selectCurrentDraw(long orgId) {
        Date now = new Date();
        SingleSqlBuilder<DrawInfo> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        builder.le("startTime", now);
        builder.ge("endTime", now);
        builder.desc("activityId");
        return queryList(builder);
    }
}
