package com.ixtavan.tianxiao.biz.fee.dto.request;

import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * What every income report asks: the caller's org, the course groups (by name) and the period.
 */
@Data
public class IncomeBaseRequest {

    private Long orgId;

    private List<String> courseTypeNames;

    private Date startTime;

    private Date endTime;
}
