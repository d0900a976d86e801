package com.ixtavan.tianxiao.sal.student.dto.customFieldValues;

import com.ixtavan.tianxiao.sal.student.dto.TagInfoDto;
import com.ixtavan.tianxiao.sal.student.dto.customFields.CustomFieldDto;
import com.ixtavan.tianxiao.sal.student.dto.customFields.CustomFieldSection;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * The form of a student or clue: the properties its system fields show (SystemFields names them),
 * and the fields with their values in sections.
 */
@Data
public class OrgUserBaseInfo {

    /** A student's form (true) or a clue's (false). */
    private Boolean isStudent = Boolean.TRUE;

    private String name;
    private String mobile;
    private Integer gender;
    /** Epoch milliseconds. */
    private Long birthday;
    private Integer relationship;
    private String parentName;
    private String parentMobile;
    private String weixin;
    private String qq;
    private String mail;
    private String school;
    private String degreeClass;
    private String address;
    /** The address book entry of the address, as JSON. */
    private String addressDetail;
    private Double latitude;
    private Double longitude;
    private String avatarUrl;
    private List<TagInfoDto> tagsResp;

    private List<CustomFieldSection> sections;
    private List<CustomFieldDto> fields = new ArrayList<>();
}
