/*
 * Request body carrying a course id and a user role; Lombok's @Data generates its accessors.
 */
package com.ixtavan.tianxiao.biz.erp.dto.request;

import lombok.Data;

@Data
public class UserSmsRequestDto {

    private Long courseId;
    private Integer userRole;

}
