package com.ixtavan.tianxiao.dto.query;

import lombok.Data;

/**
 * The search form of the PC clue and student lists: keyword, status filters, a date range (epoch
 * milliseconds) on the field dateFieldKey names, and the sort.
 */
@Data
public class CommonSearchRequestDto {

    private Integer cascadeId;

    /** The field the keyword is matched on. */
    private String name;

    private String query;

    private Integer status;

    private Integer consultStatus;

    private String dateFieldKey;

    private Long start;

    private Long end;

    private String orderName;

    private Integer orderType;
}
