package com.ixtavan.tianxiao.biz.campus.dto;

import java.util.List;

import lombok.Data;

/**
 * One account of the campus account list: a principal or a staff (cascade) account, its campus and permissions.
 */
@Data
public class CampusAccountDto {
    /** account type (CampusAccountType code) */
    private Integer type;
    private String typeStr;
    private Integer campusType;
    private String campusName;
    private Integer campusNumber;
    private Integer onlineType;
    private String onlineTypeName;
    private String name;
    private String mobile;
    private Integer status;
    private String title;
    private Integer cascadeId;
    private List<TXPermissionNodeDto> authList;
}
