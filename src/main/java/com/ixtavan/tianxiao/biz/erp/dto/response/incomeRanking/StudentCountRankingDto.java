/*
 * Campus ranking row carrying a student count, starting at 0.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response.incomeRanking;

import lombok.Data;

@Data
public class StudentCountRankingDto extends BaseRankingDto {

	private Integer studentCount = 0;

}
