package com.ixtavan.tianxiao.biz.dashboard.dto;

import lombok.Data;

/**
 * One cost record of the fee service's search (fee.properties fee.url.search), in fen.
 */
@Data
public class FeeRecordDto {
    private double amount;
}
