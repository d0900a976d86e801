package com.ixtavan.tianxiao.sal.teacher.dto.request;

import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import lombok.Data;

/**
 * A teacher to save (id null = new; avatar a storage id, birthday epoch milliseconds, gender the sex code), or the
 * filters of the teacher list (orgId, useStatus, countType, orderType, searchKey, pageDto).
 */
@Data
public class TeacherInfoRequest {
    private Long id;
    private Long orgId;
    private String name;
    private String mobile;
    private Integer gender;
    private Long birthday;
    private Long avatar;
    private String remark;
    private Integer useStatus;
    private Integer countType;
    private Integer orderType;
    private String searchKey;
    private PageDto pageDto;
}
