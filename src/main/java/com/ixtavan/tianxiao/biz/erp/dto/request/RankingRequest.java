package com.ixtavan.tianxiao.biz.erp.dto.request;

import lombok.Data;

/**
 * Time range of a campus ranking, as epoch milliseconds.
 */
@Data
public class RankingRequest {
    private Long startTime;
    private Long endTime;
}
