/*
 * Declares how a course's consumption rule is read, created and updated within an organization.
 * The rule can be read as an OrgCourseConsumeRule or as its Integer value, looked up by course id
 * or by OrgCourse.
 */
package com.ixtavan.tianxiao.sal.course.service;

import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseConsumeRule;

import java.util.Collection;
import java.util.Map;

public interface OrgCourseConsumeRuleService {

    /**
     * 获取某机构下某课程的消课规则 <br/>
     * @return <courseId, rule>
     */
    Map<Long, Integer> queryCourseRuleMapByCourseIds(Long orgId, Collection<Long> courseIds);

    Integer getRuleValueByCourseId(Long orgId, Long courseId);

    Integer getRuleValueByCourseId(Long orgId, OrgCourse orgCourse);

    OrgCourseConsumeRule getRuleByCourseId(Long orgId, Long courseId);

    OrgCourseConsumeRule getRuleByCourseId(Long orgId, OrgCourse orgCourse);

    /**
     * create, updateRuleValue and saveOfupdate all take an org id, a course id and an Integer
     * value. Of these, create returns the rule and updateRuleValue returns a boolean outcome.
     */
    OrgCourseConsumeRule create(Long orgId, Long orgCourseId, Integer ruleValue);

    boolean updateRuleValue(Long orgId, Long existCourseId, Integer ruleValue);

    void saveOfupdate(Long orgId, Long orgCourseId, Integer ruleValue);
}
