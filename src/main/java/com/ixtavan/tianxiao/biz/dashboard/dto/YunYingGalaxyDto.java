package com.ixtavan.tianxiao.biz.dashboard.dto;

import java.util.List;

import lombok.Data;

/**
 * The Galaxy analytics answer to a query: code 0 on success (else message says why) and the rows.
 */
@Data
public class YunYingGalaxyDto {
    private int code;
    private String message;
    private List<YYGalaxyDto> rows;
}
