/*
 * Reads and writes the per-course extra settings rows through the shared JDBC dao base. It offers
 * a batch lookup keyed by course id, a single lookup by org and course, and an update of the
 * effect days. Every query here is built with the sql builder's field names rather than
 * hand-written SQL.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgCourseExtraDao;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseExtra;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Repository;

/**
 * JDBC dao of the extra settings of courses.
 */
@Repository
public class OrgCourseExtraDaoImpl extends JdbcTemplateDaoSupport<OrgCourseExtra> implements OrgCourseExtraDao {

    public OrgCourseExtraDaoImpl() {
        super(OrgCourseExtra.class);
    }

    @Override
    public Map<Long, OrgCourseExtra> queryMapByCourseIds(Collection<Long> courseIds) {
        // The returned map is mutable and is created before the empty check, so callers get an
        // empty map rather than null.
        Map<Long, OrgCourseExtra> result = Maps.newHashMap();
        // Empty or null input returns before any query is built, so no query runs with an empty IN
        // list.
        if (CollectionUtils.isEmpty(courseIds)) {
            return result;
        }
        SingleSqlBuilder<OrgCourseExtra> builder = createSqlBuilder();
        builder.in("courseId", courseIds);
        // If several rows share a course id, a later row in query order overwrites the earlier
        // one, so the map keeps one extra per course.
        for (OrgCourseExtra extra : queryList(builder)) {
            result.put(extra.getCourseId(), extra);
        }
        return result;
    }

    /**
     * Writes effectDays (and the update time) to the row of the extra's org and course.
     */
    @Override
    public int updateByOrgCourseId(OrgCourseExtra extra) {
        Map<String, Object> params = Maps.newHashMap();
        params.put("orgId", extra.getOrgId());
        params.put("courseId", extra.getCourseId());
        params.put("effectDays", extra.getEffectDays());
        // The update time comes from the application clock, not from the database.
        params.put("updateTime", new Date());
        // Only effectDays and updateTime are named as columns to write; orgId and courseId go in
        // the same map.
        return update(params, "effectDays", "updateTime");
    }

    @Override
    public OrgCourseExtra getByOrgCourseId(Long orgId, Long courseId) {
        SingleSqlBuilder<OrgCourseExtra> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("courseId", courseId);
        // Limits the query to one row, so a duplicated org and course pair still yields a single
        // extra.
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }
}
