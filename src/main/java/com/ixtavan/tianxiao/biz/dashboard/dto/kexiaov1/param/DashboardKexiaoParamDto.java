package com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.param;

import java.util.Date;

import lombok.Data;

/**
 * The date window of a kexiao dashboard query, in epoch milliseconds; an unset end leaves the
 * window open.
 */
@Data
public class DashboardKexiaoParamDto {
    private Long startDate;
    private Long endDate;

    public Date getStartTimeDate() {
        return startDate == null ? null : new Date(startDate);
    }

    public Date getEndTimeDate() {
        return endDate == null ? null : new Date(endDate);
    }
}
