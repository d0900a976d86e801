package com.ixtavan.tianxiao.sal.student.dto.response.pc;

import java.util.Date;

import lombok.Data;

/**
 * A student as the PC list shows and edits it; the *Str properties hold the text of a coded value
 * (as typed in an import sheet).
 */
@Data
public class StudentListResponseDto {

    private Long studentId;
    private String name;
    private String mobile;
    /** 0 boy, 1 girl, -1 not given. */
    private Long gender;
    private String genderStr;
    private Integer source;
    private String sourceStr;
    private Integer addCascadeId;
    private String addCascadeIdStr;
    private String tagsStr;
    private Integer relationship;
    private String relationshipStr;
    private String parentName;
    private String parentMobile;
    /** Epoch milliseconds. */
    private Long birthday;
    private Date birthdayStr;
    private String school;
    private String degreeClass;
    private String province;
    private String city;
    private String county;
    private Long areaId;
    private String address;
    private Double latitude;
    private Double longitude;
    private String qq;
    private String mail;
}
