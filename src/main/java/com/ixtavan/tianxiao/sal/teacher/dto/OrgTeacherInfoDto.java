package com.ixtavan.tianxiao.sal.teacher.dto;

import lombok.Data;

/**
 * An org teacher as the teacher list and detail show it: id is the org teacher id (org_teachers.id), userId the
 * teacher's user id; times are epoch milliseconds; class times are hours ("1.5"), score the comment score.
 */
@Data
public class OrgTeacherInfoDto {
    private Long id;
    private Long userId;
    private Long number;
    private String name;
    private String mobile;
    private Integer gender;
    private Long birthday;
    private Long avatar;
    private String avatarUrl;
    private String descr;
    private String remark;
    private String otherInfo;
    /** org_teachers.use_status */
    private Integer status;
    /** OrgTeacherMarkType code */
    private Integer markType;
    /** lessons finished this month */
    private Integer classNum;
    private Double commentNum;
    private Boolean recommended;
    private Long createDate;
    private Integer countType;
    private String totalClassTime;
    private String finishClassTime;
    private String totalStudentCount;
    private String finishStudentCount;
    private String score;
}
