package com.ixtavan.tianxiao.biz.erp.dto.response.schedule;

import java.util.Set;

import lombok.Data;

/**
 * How many teachers or rooms a course has, and their names.
 */
@Data
public class CommonInfoTipsDto {

    private int count;

    private Set<String> names;
}
