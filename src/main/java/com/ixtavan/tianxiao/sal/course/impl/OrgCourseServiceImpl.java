/*
 * Builds course response DTOs for an organization, with teacher names joined by commas.
 * getOrgCourses first turns the org id into the account's number, then pages in-progress courses
 * by that number and a key. getLatestOrgCourses instead takes course ids from purchase records and
 * loads up to one page size of those courses. Both paths collect course ids and fetch teacher
 * names in one batch through getCourseIdTeacherNamesMap. fillCourseQueryResponseDto then copies
 * each course's fields and its names into a fresh DTO.
 */
package com.ixtavan.tianxiao.sal.course.impl;

import com.ixtavan.tianxiao.constants.OrgCourseStatus;
import com.ixtavan.tianxiao.dal.org.dao.CoursePurchaseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseTeacherDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseTeacher;
import com.ixtavan.tianxiao.dal.user.dao.TeacherDao;
import com.ixtavan.tianxiao.sal.course.api.OrgCourseService;
import com.ixtavan.tianxiao.sal.course.dto.OrgCourseQueryResponseDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import lombok.NonNull;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 机构课程
 */
@Service("apiOrgCourseServiceImpl")
public class OrgCourseServiceImpl implements OrgCourseService {
    private static final Logger log = LoggerFactory.getLogger(OrgCourseServiceImpl.class);

    @Autowired
    private OrgCourseDao orgCourseDao;

    @Autowired
    private OrgCourseTeacherDao orgCourseTeacherDao;

    @Resource
    private TeacherDao teacherDao;

    @Resource
    private CoursePurchaseDao coursePurchaseDao;

    @Resource
    private OrgAccountDao orgAccountDao;

    /**
     * Asks the account DAO only for the number column. It returns null when the account is absent
     * or its number is unset. The id is narrowed with intValue, so a Long above the int range
     * wraps before the lookup.
     */
    private Long getOrgNumber(Long orgId) {
        OrgAccount account = orgAccountDao.getAccountById(orgId.intValue(), new String[]{"number"});
        if (account == null) {
            return null;
        }
        Integer number = account.getNumber();
        return number != null ? number.longValue() : null;
    }

    @Override
    public List<OrgCourseQueryResponseDto> getOrgCourses(@NonNull Long orgId, String key, PageDto pageDto) {
        Long orgNumber = getOrgNumber(orgId);
        if (orgNumber == null) {
            log.error("orgNumber = {}", orgNumber);
            return Lists.newArrayList();
        }
        log.info("getOrgCourses-->orgNumber {}", orgNumber);
        List<OrgCourseQueryResponseDto> courseQueryResponseDtos = new ArrayList<>();
        // The key, the in-progress status code and the page are handed unchanged to the DAO query
        // keyed by org number.
        List<OrgCourse> orgCourses = orgCourseDao.getCoursesByOrgNumber(orgNumber, key, OrgCourseStatus.IN_PROGRESS.getCode(), pageDto);
        // A set keeps each course id once for the batched teacher query.
        Set<Long> courseIds = new HashSet<>();
        if (CollectionUtils.isNotEmpty(orgCourses)) {
            for (OrgCourse orgCourse : orgCourses) {
                courseIds.add(orgCourse.getId());
            }
            // One teacher lookup serves the whole page, so there are no per-course queries.
            Map<Long, List<String>> courseIdTeacherIdMap = getCourseIdTeacherNamesMap(courseIds);
            for (OrgCourse orgCourse : orgCourses) {
                OrgCourseQueryResponseDto courseQueryResponseDto = new OrgCourseQueryResponseDto();
                fillCourseQueryResponseDto(courseIdTeacherIdMap, orgCourse, courseQueryResponseDto);
                courseQueryResponseDtos.add(courseQueryResponseDto);
            }
        }
        return courseQueryResponseDtos;
    }

    /**
     * 填充OrgCourseQueryResponseDto
     */
    private void fillCourseQueryResponseDto(Map<Long, List<String>> courseIdTeacherIdMap, OrgCourse orgCourse,
            OrgCourseQueryResponseDto courseQueryResponseDto) {
        courseQueryResponseDto.setCourseName(orgCourse.getName());
        courseQueryResponseDto.setOrgCourseId(orgCourse.getId());
        courseQueryResponseDto.setOrgCourseNumber(orgCourse.getNumber());
        courseQueryResponseDto.setOriginPrice(orgCourse.getPrice());
        // A course with no teacher rows keeps teacherName unset. Names ["A","B"] become "A,B".
        List<String> teacherNames = courseIdTeacherIdMap.get(orgCourse.getId());
        if (CollectionUtils.isNotEmpty(teacherNames)) {
            courseQueryResponseDto.setTeacherName(StringUtils.join(teacherNames.toArray(), ','));
        }
    }

    @Override
    public Map<Long, List<String>> getCourseIdTeacherNamesMap(Collection<Long> courseIds) {
        // An empty or missing link list yields an immutable empty map, so callers only read it
        // with get.
        List<OrgCourseTeacher> orgCourseTeachers = orgCourseTeacherDao.getOrgCourseTeacher(courseIds);
        if (CollectionUtils.isNotEmpty(orgCourseTeachers)) {
            Map<Long, List<String>> result = Maps.newHashMap();
            // Teacher ids are gathered into a set so names come from one query.
            Set<Long> teacherIds = Sets.newHashSet();
            for (OrgCourseTeacher orgCourseTeacher : orgCourseTeachers) {
                teacherIds.add(orgCourseTeacher.getUserId());
            }
            Map<Long, String> teacherNames = teacherDao.getTeacherRealNameMap(teacherIds);
            for (OrgCourseTeacher orgCourseTeacher : orgCourseTeachers) {
                Long courseId = orgCourseTeacher.getOrgCourseId();
                // Rows are grouped by course id in row order. A course linked to two teachers gets
                // a two-element list.
                if (!result.containsKey(courseId)) {
                    result.put(courseId, Lists.<String>newArrayList());
                }
                // If the name map lacks a teacher id, null is added. A list ["A", null] then joins
                // to "A,", because the join treats null as empty.
                result.get(courseId).add(teacherNames.get(orgCourseTeacher.getUserId()));
            }
            return result;
        }
        return Collections.emptyMap();
    }

    @Override
    public List<OrgCourseQueryResponseDto> getLatestOrgCourses(Long orgId, PageDto pageDto) {
        log.info("getOrgLatestCourses-->orgId {}", orgId);
        List<OrgCourseQueryResponseDto> courseQueryResponseDtos = new ArrayList<>();
        // This path queries purchases by orgId directly, without resolving the org number.
        List<Long> courseIds = coursePurchaseDao.getLatestdPurchaseCourseIdsList(orgId);
        if (CollectionUtils.isEmpty(courseIds)) {
            log.info("get no courses id");
            return Collections.emptyList();
        }
        // Only the page size is passed, so pageDto must be non-null and any page offset is not
        // used here.
        List<OrgCourse> orgCourses = orgCourseDao.getByIdsOrderByIn(courseIds, pageDto.getPageSize());
        if (CollectionUtils.isEmpty(orgCourses)) {
            log.info("get no courses ids={}", courseIds);
            return Collections.emptyList();
        }
        if (CollectionUtils.isNotEmpty(orgCourses)) {
            // Teacher names are fetched for every purchased id, including ids beyond the page size
            // that were not loaded.
            Map<Long, List<String>> courseIdTeacherIdMap = getCourseIdTeacherNamesMap(courseIds);
            for (OrgCourse orgCourse : orgCourses) {
                OrgCourseQueryResponseDto courseQueryResponseDto = new OrgCourseQueryResponseDto();
                fillCourseQueryResponseDto(courseIdTeacherIdMap, orgCourse, courseQueryResponseDto);
                courseQueryResponseDtos.add(courseQueryResponseDto);
            }
        }
        return courseQueryResponseDtos;
    }
}
