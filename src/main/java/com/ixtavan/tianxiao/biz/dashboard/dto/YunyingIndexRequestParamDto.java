package com.ixtavan.tianxiao.biz.dashboard.dto;

import java.util.List;

import lombok.Data;

/**
 * The operations index query: by campus (rankType 0) or by course type (rankType 1), for a main
 * org (isMaster) or one campus, over [startTime, endTime] in epoch milliseconds, ordered by
 * orderKey (0 income, 1 cost, 2 profit, else EBITDA) ascending (orderType 0) or descending.
 * orgIds, courseTypeIds and names are filled in by the service when not chosen.
 */
@Data
public class YunyingIndexRequestParamDto {
    private Boolean isMaster;
    private Long orgId;
    private List<Long> orgIds;
    private List<Long> courseTypeIds;
    private List<String> names;
    private int rankType;
    private long startTime;
    private long endTime;
    private int orderKey;
    private int orderType;
}
