/*
 * Declares the course-list operations: list entries for courses with chosen parts filled in, weike
 * lists, a single course detail, colour syncing either page by page or for one org number, and
 * cover and photo lookups for sets of courses.
 */
package com.ixtavan.tianxiao.sal.course.service;

import com.ixtavan.tianxiao.dal.course.po.OrgCoursePhoto;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.sal.course.dto.request.WeikeRequestDto;
import com.ixtavan.tianxiao.sal.course.dto.response.CourseListReponseDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;
import java.util.Map;

/**
 * Course lists for the app and the weike (micro-course) pages.
 */
public interface OrgCourseListService {

    /**
     * Each need flag turns on one part of every returned entry. Here needStudent is a boxed
     * Boolean and may be null, unlike the primitive needStudent field of CourseListParam.
     */
    List<CourseListReponseDto> getCourseList(List<OrgCourse> courses, Long orgId, boolean needLesson,
            boolean needSms, boolean needTeacher, Boolean needStudent, boolean needRoom, boolean needCover,
            boolean needUrl);

    List<CourseListReponseDto> getCourseList(Long orgId, Long studentId, PageDto pageDto);

    List<CourseListReponseDto> getCourseList(CourseListParam param);

    List<CourseListReponseDto> getWeikeList(Long orgId, WeikeRequestDto requestDto);

    CourseListReponseDto getCourseDetail(Long orgId, Long orgCourseId);

    Integer syncColors(PageDto pageDto);

    Integer syncColorsByOrg(Long orgNumber);

    Map<Integer, String> getCoverMap(List<OrgCourse> courses);

    Map<Long, OrgCoursePhoto> getPhoteMap(List<Long> courseIds);

    /** Which courses to list and which parts of each to fill. */
    @Data
    @Accessors(chain = true)
    class CourseListParam {
        /**
         * With chained accessors each setter returns the param, so one can be built as new
         * CourseListParam().setOrgId(id).setNeedCover(true). Flags left unset stay false.
         */
        private List<OrgCourse> courses;
        private Long orgId;
        private Long studentId;
        private Long teacherId;
        private boolean needLesson;
        private boolean needSms;
        private boolean needTeacher;
        private boolean needStudent;
        private boolean needRoom;
        private boolean needCover;
        private boolean needUrl;
    }
}
