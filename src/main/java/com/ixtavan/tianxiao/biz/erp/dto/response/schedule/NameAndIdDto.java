package com.ixtavan.tianxiao.biz.erp.dto.response.schedule;

import lombok.Data;

/**
 * An id with its name (teacher, room or course of a drop-down list).
 */
@Data
public class NameAndIdDto {

    private Long id;

    private String name;
}
