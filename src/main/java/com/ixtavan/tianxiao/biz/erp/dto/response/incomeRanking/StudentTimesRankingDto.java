/*
 * Campus ranking row carrying a studentTimes value, starting at 0.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response.incomeRanking;

import lombok.Data;

@Data
public class StudentTimesRankingDto extends BaseRankingDto {

	private Integer studentTimes = 0;
}
