package com.ixtavan.tianxiao.biz.erp.dto.response;

import lombok.Data;

/**
 * One receiver of a course's notices: how many were sent and whether they were viewed.
 */
@Data
public class UserSmsResponseDto {
    private Long userId;
    private Integer userRole;
    private String name;
    private String mobile;
    private Integer send;
    private Integer viewStatus;
}
