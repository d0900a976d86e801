/*
 * Declares course operations scoped by orgId: reading course and 1v1 class details, saving, fuzzy
 * search and exporting course information.
 */
package com.ixtavan.tianxiao.biz.erp.service;

import com.ixtavan.tianxiao.biz.erp.dto.OrgCourseInfoPcDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.schedule.CourseBaseInfoDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.schedule.CourseNameAndIdDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.schedule.VipClassDetailDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ErpCourseService {
    CourseBaseInfoDto getCourseDetailById(Long orgId, Long id);

    VipClassDetailDto getVipClassDetailById(Long orgId, Long id);

    /**
     * Creates or updates a course from one DTO and returns a Long id.
     */
    Long saveOrUpdateCourse(Long orgId, OrgCourseInfoPcDto orgCourseInfoPcDto);

    /**
     * Declares the reflection exceptions IllegalAccessException and InvocationTargetException, so
     * callers must catch or rethrow them.
     */
    OrgCourseInfoPcDto getOrgCourseInfoPc(Long orgId, Long id) throws IllegalAccessException, InvocationTargetException;

    /**
     * type narrows the keyword match, and pageDto pages the results.
     */
    List<CourseNameAndIdDto> fuzzyQuery(Long orgId, String keyword, Integer type, PageDto pageDto);

    /**
     * Writes the export for classId straight to response and returns nothing.
     */
    void exportCourseInfo(HttpServletRequest request, HttpServletResponse response, Long orgId, Long classId);

}
