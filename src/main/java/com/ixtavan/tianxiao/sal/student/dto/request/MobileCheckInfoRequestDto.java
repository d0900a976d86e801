package com.ixtavan.tianxiao.sal.student.dto.request;

import lombok.Data;

/**
 * A mobile to check, with the caller's id for it (returned when the mobile is taken).
 */
@Data
public class MobileCheckInfoRequestDto {

    private Integer id;
    private String mobile;
}
