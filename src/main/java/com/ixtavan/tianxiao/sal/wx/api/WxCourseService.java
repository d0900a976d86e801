/*
 * Declares the WeChat-side course services for one org. Queries and id lists become
 * OrgCourseQueryResponseDto views, either as lists or keyed by course id. A course is edited in
 * two parts: the base record, saved or updated and returned as an OrgCourse, and the remaining
 * WeChat fields, whose update returns a Long.
 */
package com.ixtavan.tianxiao.sal.wx.api;

import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.sal.course.dto.OrgCourseInfoDto;
import com.ixtavan.tianxiao.sal.course.dto.OrgCourseQueryResponseDto;
import com.ixtavan.tianxiao.sal.wx.model.WxCourseInfoDto;
import com.ixtavan.tianxiao.sal.wx.model.WxCourseQueryDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;
import java.util.Map;

public interface WxCourseService {

    List<OrgCourseQueryResponseDto> queryOrgCourses(WxCourseQueryDto queryCriteria, PageDto pageDto);

    List<OrgCourseQueryResponseDto> buildOrgCourseByCourseIds(Long orgId, List<Long> courseIds);
    List<OrgCourseQueryResponseDto> buildOrgCourseByCourseList(Long orgId, List<OrgCourse> orgCourses);
    Map<Long, OrgCourseQueryResponseDto> buildOrgCourseMapByCourseIds(Long orgId, List<Long> courseIds);
    
    List<OrgCourseQueryResponseDto> buildOrgCourseListMapByCourseIds(Long orgId, List<Long> courseIds);
    
    WxCourseInfoDto getCourseInfo(Long orgId, Long courseId);
    
    Long updateCourseWxOthers(Long orgId, OrgCourseInfoDto courseInfoDto);
    
    OrgCourse saveOrUpdateCourseWxBase(Long orgId, OrgCourseInfoDto courseInfoDto);
    OrgCourseInfoDto getOrgCourseInfo(Long orgId, Long courseId);
    
    /**
     * Takes a student-course id, not a course id.
     */
    void editEffectDays(Long orgId, Long studentCourseId, Integer effectDays);
}
