/*
 * Summarizes income and expense records, keeping a sum, a count and a per-type list for each side;
 * Lombok @Data generates the accessors.
 */
package com.ixtavan.tianxiao.sal.organization.finance.dto.response;

import com.ixtavan.tianxiao.dto.BaseDto;
import com.google.common.collect.Lists;

import lombok.Data;

import java.util.Date;
import java.util.List;

@Data
public class TxFinanceRecordDto extends BaseDto {
	private Date createTime;
	/**
	 * Sums, counts and lists start at zero or empty rather than null, so a summary with no records
	 * needs no null checks.
	 */
	private Double incomeSum = 0.0;
	private Integer incomeNum = 0;
	private List<TxTypeRecordDto> incomeList = Lists.newArrayList();
	private Double expendSum = 0.0;
	private Integer expendNum = 0;
	private List<TxTypeRecordDto> expendList = Lists.newArrayList();
	private Double allBalance = 0.0;
}
