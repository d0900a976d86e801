/*
 * Reads per-course consumption rules through the sql builder: by course ids within an org, by
 * update time, and one course at a time. Two derived views sit on top of these lookups, a
 * course-to-value map and a single rule value. The map shares the org filter and column selection
 * of the list query, and the single value shares those of the one-row query.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgCourseConsumeRuleDao;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseConsumeRule;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Repository;

/**
 * JDBC dao of the kexiao (class-hour consumption) rule of each course.
 */
@Repository
public class OrgCourseConsumeRuleDaoImpl extends JdbcTemplateDaoSupport<OrgCourseConsumeRule>
        implements OrgCourseConsumeRuleDao {

    public OrgCourseConsumeRuleDaoImpl() {
        super(OrgCourseConsumeRule.class);
    }

    @Override
    public List<OrgCourseConsumeRule> queryConsumRuleListByCourseIds(Long orgId, Collection<Long> courseIds,
            String... columns) {
        // A null or empty id collection returns a new empty list without querying.
        if (CollectionUtils.isEmpty(courseIds)) {
            return Lists.newArrayList();
        }
        // columns chooses the selected properties; queryCourseRuleMapByCourseIds asks only for
        // courseId and ruleValue.
        SingleSqlBuilder<OrgCourseConsumeRule> builder = createSqlBuilder(columns);
        builder.eq("orgId", orgId);
        builder.in("courseId", courseIds);
        return queryList(builder);
    }

    /**
     * Rules changed at or after updateTime.
     */
    @Override
    public List<OrgCourseConsumeRule> queryConsumRuleListByUpdateTime(Date updateTime) {
        SingleSqlBuilder<OrgCourseConsumeRule> builder = createSqlBuilder();
        builder.ge("updateTime", updateTime);
        // Ascending by update time, with ties broken by id, so rows with equal times keep a fixed
        // order.
        builder.asc("updateTime", "id");
        return queryList(builder);
    }

    /**
     * Rule value per course id; courses without a rule are left out.
     */
    @Override
    public Map<Long, Integer> queryCourseRuleMapByCourseIds(Long orgId, Collection<Long> courseIds) {
        return CollectorUtil.collectMap(queryConsumRuleListByCourseIds(orgId, courseIds, "courseId", "ruleValue"),
                OrgCourseConsumeRule::getCourseId, OrgCourseConsumeRule::getRuleValue);
    }

    @Override
    public Integer getRuleValueByCourseId(Long orgId, Long courseId) {
        OrgCourseConsumeRule rule = getRuleByCourseId(orgId, courseId);
        // Null both when no rule row exists and when its value is null.
        return rule == null ? null : rule.getRuleValue();
    }

    @Override
    public OrgCourseConsumeRule getRuleByCourseId(Long orgId, Long courseId) {
        SingleSqlBuilder<OrgCourseConsumeRule> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("courseId", courseId);
        // With several rules for one course, the highest id wins.
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }
}
