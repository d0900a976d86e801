package com.ixtavan.tianxiao.biz.erp.dto;

import lombok.Data;

/**
 * A user as held by the assignment sub-system (sent in) or as the ERP holds it now (sent back).
 */
@Data
public class UserInfoDto {
    private Long userId;
    private Long orgId;
    private String userName;
    private String userMobile;
    private String headUrl;
}
