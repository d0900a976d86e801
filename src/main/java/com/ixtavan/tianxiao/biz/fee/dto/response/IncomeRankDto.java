package com.ixtavan.tianxiao.biz.fee.dto.response;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * One row of the income ranking (a campus or a course group); an amount of -1 is hidden.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class IncomeRankDto extends BaseDto {

    private Long id;

    private String name;

    private Long amount;

    private Integer index;
}
