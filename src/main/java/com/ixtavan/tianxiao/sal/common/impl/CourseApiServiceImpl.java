/*
 * Maps class ids to course ids and picks a consume rule for each class. mapClassIdToCourseId does
 * the mapping. getCourseIdByClassId wraps it for one id, and getClassRule uses its map to find the
 * course to fall back to when a class has no rule of its own. The service keeps no state between
 * calls.
 */
package com.ixtavan.tianxiao.sal.common.impl;

import com.google.common.collect.ImmutableMap;
import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseConsumeRuleDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseConsumeRule;
import com.ixtavan.tianxiao.sal.common.api.CourseApiService;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Classes and their courses: a one-to-one class belongs to its parent course, any other class is its own course.
 */
@Service
public class CourseApiServiceImpl implements CourseApiService {

    @Autowired
    private OrgCourseDao orgCourseDao;
    @Autowired
    private OrgCourseConsumeRuleDao consumeRuleDao;

    /** Unknown class ids are left out. */
    @Override
    public Map<Long, Long> mapClassIdToCourseId(Collection<Long> classIds) {
        // An empty input returns this empty map without touching the DAO.
        Map<Long, Long> result = new HashMap<>();
        if (CollectionUtils.isEmpty(classIds)) {
            return result;
        }
        // Only the three columns the mapping needs are loaded, and ids the DAO finds no row for
        // get no entry.
        for (OrgCourse course : orgCourseDao.getByIds(classIds, "id", "parentId", "courseType")) {
            // Example: a one-to-one class 12 with parent 5 maps 12 to 5, while a normal class 7
            // maps 7 to itself.
            if (CourseTypeEnum.isOneToOne(course.getCourseType())) {
                result.put(course.getId(), course.getParentId());
            } else {
                result.put(course.getId(), course.getId());
            }
        }
        return result;
    }

    /** 0 for an unknown class. */
    @Override
    public long getCourseIdByClassId(long classId) {
        Long courseId = mapClassIdToCourseId(Arrays.asList(classId)).get(classId);
        // A missing entry and a null parent id stored for a one-to-one class both come back as 0.
        return courseId == null ? 0L : courseId;
    }

    /**
     * The consume (kexiao) rule of each class: the class's own rule, else the rule of its course; classes without a
     * rule are left out.
     */
    @Override
    public Map<Long, OrgCourseConsumeRule> getClassRule(Collection<Long> classIds) {
        Map<Long, OrgCourseConsumeRule> result = new HashMap<>();
        if (CollectionUtils.isEmpty(classIds)) {
            return result;
        }
        Map<Long, Long> courseIds = mapClassIdToCourseId(classIds);
        // Class ids and their course ids go into one set, so a single rule query covers both
        // lookups and a shared id is asked once.
        Set<Long> ids = new HashSet<>(classIds);
        ids.addAll(courseIds.values());
        Map<Long, OrgCourseConsumeRule> rules = new HashMap<>();
        for (OrgCourseConsumeRule rule : consumeRuleDao.queryByCondition(ImmutableMap.<String, Object> of("courseId", ids),
            null)) {
            OrgCourseConsumeRule old = rules.get(rule.getCourseId());
            // When one course id has several rules, the one with the highest id wins; rules 3 and
            // 9 for course 5 keep 9.
            if (old == null || old.getId() < rule.getId()) {
                rules.put(rule.getCourseId(), rule);
            }
        }
        for (Long classId : classIds) {
            OrgCourseConsumeRule rule = rules.get(classId);
            // The class's own rule is tried first; for a normal class the course id is the class
            // id, so the fallback finds nothing new.
            if (rule == null && courseIds.get(classId) != null) {
                rule = rules.get(courseIds.get(classId));
            }
            if (rule != null) {
                result.put(classId, rule);
            }
        }
        return result;
    }
}
