package com.ixtavan.tianxiao.biz.campus.dto;

import java.util.List;

import lombok.Data;

/**
 * A staff (cascade) account to add to the campus of campusNumber, with its permissions.
 */
@Data
public class AddAccountRequest {
    private Integer campusNumber;
    private String mobile;
    private String name;
    /** account type (CampusAccountType code) */
    private Integer type;
    private String title;
    private List<TXPermissionNodeDto> authList;
}
