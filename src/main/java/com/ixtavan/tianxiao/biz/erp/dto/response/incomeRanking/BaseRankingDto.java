/*
 * Common campus ranking row holding a position, a campus name and type codes that default to 0;
 * subclasses add the ranked value.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response.incomeRanking;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;

@Data
public class BaseRankingDto extends BaseDto {

	private Integer index;

	private String campusName;

	private Integer campusType = 0;
	
	private Integer showType = 0;

}
