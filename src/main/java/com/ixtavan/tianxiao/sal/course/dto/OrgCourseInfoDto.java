/*
 * Holds a course's fields as a Lombok @Data bean, so it has generated getters, setters, equals,
 * hashCode and toString and no logic of its own; any conversion between these fields and stored
 * rows happens in the code that fills or reads it.
 */
package com.ixtavan.tianxiao.sal.course.dto;

import com.ixtavan.tianxiao.sal.course.dto.response.OrgCourseGroupDto;
import com.ixtavan.tianxiao.sal.course.dto.response.TeacherResponseDto;
import lombok.Data;

import java.util.Date;
import java.util.List;

/**
 * A course as it is created or edited (teacherIds, group and addressDetail are JSON strings) and as
 * its detail page shows it.
 */
@Data
public class OrgCourseInfoDto {
    private Long courseId;
    private Long courseNumber;
    private String courseName;
    private Double coursePrice;
    private String coursePriceStr;
    private String courseUrl;
    private Integer courseType;
    private Integer chargeType;
    private Integer chargeUnit;
    private Integer isCourse;
    private Integer isClass;
    private Integer status;
    private Integer isDel;
    private Integer fullStatus;
    private Integer fullEnrollRule;
    private Integer consumeRule;
    private String consumeRuleStr;
    private Integer maxStudent;
    private Integer freq;
    private Integer studentNum;
    private Integer hasPlan;
    private Integer showArrangeCourse;
    private Date startTime;
    private Date endTime;
    private String startDay;
    private String startWeek;
    private Long coverStorageId;
    private String coverUrl;
    private String introduction;
    private String lessonSummary;
    private String cityName;
    private String address;
    private String addressDetail;
    private Double lng;
    private Double lat;
    private String teacherIds;
    private String group;
    /**
     * The lists teachers and groups sit beside the string fields teacherIds and group; nothing in
     * this class keeps each pair consistent, so code that sets one must set the other itself.
     */
    private List<TeacherResponseDto> teachers;
    private List<OrgCourseGroupDto> groups;
}
