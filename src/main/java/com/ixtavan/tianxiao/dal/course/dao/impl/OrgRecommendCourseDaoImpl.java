/*
 * Queries and updates an org's recommended-course rows. Every query starts from orgBuilder, which
 * limits rows to one org and to rows whose isDeleted equals DeleteStatus.NORMAL. The list comes
 * highest displayOrder first. The max and count helpers read a single aggregate column and turn a
 * missing value into 0. Removal rewrites three columns of a row the caller has already loaded.
 */
package com.ixtavan.tianxiao.dal.course.dao.impl;

import com.ixtavan.tianxiao.dal.course.dao.OrgRecommendCourseDao;
import com.ixtavan.tianxiao.dal.course.po.OrgRecommendCourse;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Repository;

/**
 * Courses recommended on orgs' homepages (yunying.org_recommend_course).
 */
@Repository
public class OrgRecommendCourseDaoImpl extends JdbcTemplateDaoSupport<OrgRecommendCourse>
        implements OrgRecommendCourseDao {

    public OrgRecommendCourseDaoImpl() {
        super(OrgRecommendCourse.class);
    }

    @Override
    public List<OrgRecommendCourse> getRecommendCourseList(Integer orgId) {
        SingleSqlBuilder<OrgRecommendCourse> builder = orgBuilder(orgId);
        builder.desc("displayOrder", "id");
        return queryList(builder);
    }

    @Override
    public OrgRecommendCourse getOrgRecommendCourse(Integer orgId, Long courseId, Integer courseType) {
        SingleSqlBuilder<OrgRecommendCourse> builder = orgBuilder(orgId);
        builder.eq("courseid", courseId);
        builder.eq("courseType", courseType);
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    @Override
    public void removeRecommendCourse(OrgRecommendCourse recommendCourse) {
        // update writes isDeleted and updateTime exactly as they stand on the object, so the
        // caller sets them before this call; only these three columns change.
        recommendCourse.setDisplayOrder(0);
        update(recommendCourse, "isDeleted", "updateTime", "displayOrder");
    }

    @Override
    public int getMaxDisplayOrderByExcludeIds(Long orgId, Collection<Long> excludeCourseIds) {
        SingleSqlBuilder<OrgRecommendCourse> builder = orgBuilder(orgId);
        builder.max("displayOrder", "maxOrder");
        if (CollectionUtils.isNotEmpty(excludeCourseIds)) {
            builder.notin("courseid", excludeCourseIds);
        }
        // With no matching rows the SQL MAX is null, returned as 0. For example, if the org's only
        // recommended course is in excludeCourseIds, the result is 0.
        Integer max = queryForObject(builder, Integer.class);
        return max == null ? 0 : max;
    }

    @Override
    public int getOrgRecommendCourseCount(Integer orgId) {
        SingleSqlBuilder<OrgRecommendCourse> builder = orgBuilder(orgId);
        builder.count("id", "num");
        Integer count = queryForObject(builder, Integer.class);
        // COUNT over a non-deleted org filter, read as an Integer and defaulted to 0 when no value
        // comes back.
        return count == null ? 0 : count;
    }

    /**
     * Takes Number so the Integer and Long org ids of the callers feed the same equality filter.
     */
    private SingleSqlBuilder<OrgRecommendCourse> orgBuilder(Number orgId) {
        SingleSqlBuilder<OrgRecommendCourse> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("isDeleted", DeleteStatus.NORMAL.getValue());
        return builder;
    }
}
