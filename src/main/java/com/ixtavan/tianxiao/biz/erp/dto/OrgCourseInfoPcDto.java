/*
 * Extends the course info DTO with cascade id, name and avatar, rooms, students and course
 * teachers as lists plus id strings for rooms and students, total and scheduled lesson counts, and
 * charge type and unit; Lombok's @Data generates the accessors.
 */
package com.ixtavan.tianxiao.biz.erp.dto;

import com.ixtavan.tianxiao.dto.IdNameDto;
import com.ixtavan.tianxiao.dto.PersonBaseDto;
import com.ixtavan.tianxiao.sal.course.dto.OrgCourseInfoDto;

import java.util.List;

import lombok.Data;

@Data
public class OrgCourseInfoPcDto extends OrgCourseInfoDto {
    private Long cascadeId;
    private String cascadeName;
    private String cascadeAvatarUrl;
    // 排课信息
    private List<IdNameDto> rooms;
    private String roomIds;
    private List<PersonBaseDto> students;
    private String studentIds;
    private List<PersonBaseDto> courseTeachers;
    private Integer totalLessons;
    private Integer scheduleLessons;

    private Integer chargeType;
    private Integer chargeUnit;

}
