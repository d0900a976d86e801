/*
 * Holds optional filters for searching times cards: student and card id sets, a delay-count range,
 * contract start and end ranges, and a status.
 */
package com.ixtavan.tianxiao.dal.card.dto;

import java.util.Date;
import java.util.Set;

import lombok.Data;

@Data
public class TimesCardSearchDto {
    private Set<Long> studentIds;
    private Set<Long> cardIds;
    //延课次数
    private Integer delayCountMin;
    private Integer delayCountMax;
    //合同开始 结束时间
    private Date contractStartMinTime;
    private Date contractStartMaxTime;
    private Date contractEndMinTime;
    private Date contractEndMaxTime;

    private Integer status;
}
