/*
 * Response object for the student account center course tab. It holds organisation-level display
 * fields and a list of per-course entries. Callers fill the list by calling
 * addCourseListReponseDto once per course, in the order the entries should appear.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response.studentCenter;

import com.ixtavan.tianxiao.sal.course.dto.response.CourseListReponseDto;
import com.google.common.collect.Lists;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 学生账户中心接口 我的课程TAB
 *
 */
@Getter @Setter @EqualsAndHashCode
@ToString
public class StudentCenterCourseListDto {

    private String orgName;
    private String logo;
    private String page_str;
    private Integer leftKexiaoRule;
    
    /**
     * Starts as an empty list, so adding courses needs no prior setup.
     */
    private List<OrgCourseDto> list = Lists.newArrayList();
    
    public void addCourseListReponseDto(CourseListReponseDto dto, String kexiaoString){
        OrgCourseDto orgCourseDto = new OrgCourseDto();
        orgCourseDto.setCourseName(dto.getCourseName());
        orgCourseDto.setOrgCourseId(dto.getOrgCourseId());
        // The source's cover URL is exposed under the name courseUrl.
        orgCourseDto.setCourseUrl(dto.getCoverUrl());
        orgCourseDto.setOrgCourseNumber(dto.getOrgCourseNumber());
        // A null lesson count becomes 0, so clients always receive a number.
        orgCourseDto.setLessonCount(dto.getLessonCount() == null ? 0 : dto.getLessonCount().intValue());
        orgCourseDto.setStatus(dto.getStatus());
        // The consumption text is supplied by the caller, not read from the source object.
        orgCourseDto.setKexiaoStr(kexiaoString);
        
        list.add(orgCourseDto);
    }
    
    @Getter @Setter @EqualsAndHashCode
    @ToString
    public static class OrgCourseDto {
        private Long orgCourseId;
        private Long orgCourseNumber;
        private String courseUrl;
        private String courseName;
        private Integer lessonCount = 0;
        private Integer status;
        private String kexiaoStr;
    }
}
