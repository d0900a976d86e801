/*
 * Groups the four rule sections returned together; any section may be null.
 */
package com.ixtavan.tianxiao.biz.campus.dto;

import com.ixtavan.tianxiao.sal.card.dto.TimescardRuleDto;

import lombok.Data;

@Data
public class RuleDetailDto {
    private KefuRuleDto kefuRule;
	private SaleClueRuleDto saleClueRule;
	private CommonRuleDto commonRule;
	private TimescardRuleDto timescardRule;
    
}
