/*
 * Resolves the class-hour consumption rule value of a course in three steps: the course's own
 * stored rule, then its parent course's rule, then the org default. The overloads that take a
 * course id load the course and pass it to the OrgCourse versions. Writes go to the course's own
 * row only, with saveOfupdate updating the row when it exists and creating it otherwise.
 */
package com.ixtavan.tianxiao.sal.course.service.impl;

import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseConsumeRuleDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseConsumeRule;
import com.ixtavan.tianxiao.dal.org.po.TXCommonRule;
import com.ixtavan.tianxiao.sal.course.service.OrgCourseConsumeRuleService;
import com.ixtavan.tianxiao.sal.organization.org.service.TXCommonRuleService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * The class-hour consumption rule of each course (tts.org_course_consume_rule). A class of a 1v1
 * course follows its parent course's rule; a course without a stored rule follows the org's
 * default (TXCommonRule: consumeRule, or vipConsumeRule for 1v1).
 */
@Service
public class OrgCourseConsumeRuleServiceImpl implements OrgCourseConsumeRuleService {

    @Autowired
    private OrgCourseConsumeRuleDao consumeRuleDao;
    @Autowired
    private OrgCourseDao orgCourseDao;
    @Autowired
    private TXCommonRuleService txCommonRuleService;

    @Override
    public Map<Long, Integer> queryCourseRuleMapByCourseIds(Long orgId, Collection<Long> courseIds) {
        return consumeRuleDao.queryCourseRuleMapByCourseIds(orgId, courseIds);
    }

    @Override
    public Integer getRuleValueByCourseId(Long orgId, Long courseId) {
        // A course id that loads no course yields null.
        return getRuleValueByCourseId(orgId, orgCourseDao.getByCourseId(courseId));
    }

    @Override
    public Integer getRuleValueByCourseId(Long orgId, OrgCourse orgCourse) {
        if (orgCourse == null) {
            return null;
        }
        OrgCourseConsumeRule rule = getRuleByCourseId(orgId, orgCourse);
        if (rule != null) {
            return rule.getRuleValue();
        }
        // The org id is narrowed to int for the default lookup, and the org must have a common
        // rule, because its getters are called without a null check.
        TXCommonRule commonRule = txCommonRuleService.getByOrgId(orgId.intValue());
        // Only 1v1 courses use the vip default; every other course type uses consumeRule.
        return is1v1(orgCourse) ? commonRule.getVipConsumeRule() : commonRule.getConsumeRule();
    }

    @Override
    public OrgCourseConsumeRule getRuleByCourseId(Long orgId, Long courseId) {
        return getRuleByCourseId(orgId, orgCourseDao.getByCourseId(courseId));
    }

    @Override
    public OrgCourseConsumeRule getRuleByCourseId(Long orgId, OrgCourse orgCourse) {
        if (orgCourse == null) {
            return null;
        }
        // Falls back to the parent course's rule, one level only. For example, class 12 with
        // parentId 5 and no rule of its own gets the rule of course 5; a parentId of 0 or null
        // does not fall back.
        OrgCourseConsumeRule rule = consumeRuleDao.getRuleByCourseId(orgId, orgCourse.getId());
        if (rule == null && orgCourse.getParentId() != null && orgCourse.getParentId() > 0) {
            rule = consumeRuleDao.getRuleByCourseId(orgId, orgCourse.getParentId());
        }
        return rule;
    }

    @Override
    public OrgCourseConsumeRule create(Long orgId, Long orgCourseId, Integer ruleValue) {
        OrgCourseConsumeRule rule = new OrgCourseConsumeRule();
        rule.setOrgId(orgId);
        rule.setCourseId(orgCourseId);
        rule.setRuleValue(ruleValue);
        rule.setCreateTime(new Date());
        // A new rule starts with equal create and update times.
        rule.setUpdateTime(rule.getCreateTime());
        consumeRuleDao.save(rule);
        return rule;
    }

    @Override
    public boolean updateRuleValue(Long orgId, Long existCourseId, Integer ruleValue) {
        // Looks up the course's own row only, without the parent fallback, so a class that
        // inherits its parent's rule gets false here.
        OrgCourseConsumeRule rule = consumeRuleDao.getRuleByCourseId(orgId, existCourseId);
        if (rule == null) {
            return false;
        }
        rule.setRuleValue(ruleValue);
        rule.setUpdateTime(new Date());
        // Only ruleValue and updateTime are written.
        consumeRuleDao.update(rule, "ruleValue", "updateTime");
        return true;
    }

    @Override
    public void saveOfupdate(Long orgId, Long orgCourseId, Integer ruleValue) {
        // When no row exists, a new one is created for the course.
        if (!updateRuleValue(orgId, orgCourseId, ruleValue)) {
            create(orgId, orgCourseId, ruleValue);
        }
    }

    private boolean is1v1(OrgCourse course) {
        // getCode() is the receiver of equals, so a null course type counts as not 1v1.
        return CourseTypeEnum.COURSE_TYPE_1v1.getCode().equals(course.getCourseType());
    }
}
