/*
 * Stores and lists an org's time spans: one method adds a single row stamped with the current
 * time, the other lists the org's spans by start time.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgTimeSpanDao;
import com.ixtavan.tianxiao.dal.org.po.OrgTimeSpan;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.sql.Time;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * JDBC dao of the lesson time spans an org keeps.
 */
@Repository
public class OrgTimeSpanDaoImpl extends JdbcTemplateDaoSupport<OrgTimeSpan> implements OrgTimeSpanDao {

    public OrgTimeSpanDaoImpl() {
        super(OrgTimeSpan.class);
    }

    @Override
    public void addOrgTimeSpan(Long orgId, Time startTime, Time endTime) {
        OrgTimeSpan span = new OrgTimeSpan();
        span.setOrgId(orgId);
        span.setStartTime(startTime);
        span.setEndTime(endTime);
        // createTime is set from the application clock before save.
        span.setCreateTime(new Date());
        save(span);
    }

    /**
     * The org's spans, earliest start first.
     */
    @Override
    public List<OrgTimeSpan> listOrgTimeSpan(Long orgId) {
        SingleSqlBuilder<OrgTimeSpan> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        // Spans that share a start time are ordered by id, which keeps the listing stable.
        builder.asc("startTime", "id");
        return queryList(builder);
    }
}
