/*
 * Campus ranking row carrying an income total as a Long, starting at 0.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response.incomeRanking;

import lombok.Data;

@Data
public class IncomeRankingDto extends BaseRankingDto {

	private Long income = 0L;

}
