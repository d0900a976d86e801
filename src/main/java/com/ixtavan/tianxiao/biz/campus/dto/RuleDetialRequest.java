/*
 * Carries the four rule sections to update, letting a request send only some of them.
 */
package com.ixtavan.tianxiao.biz.campus.dto;

import com.ixtavan.tianxiao.sal.card.dto.TimescardRuleDto;

import lombok.Data;

import org.apache.commons.lang3.builder.ToStringBuilder;

@Data
public class RuleDetialRequest {
	private KefuRuleDto kefuRule;
	private SaleClueRuleDto saleClueRule;
	private CommonRuleDto commonRule;
	private TimescardRuleDto timescardRule;
	/**
	 * Checks only the sections that are set, among kefuRule, saleClueRule and commonRule, and
	 * returns false at the first whose own valid() fails.
	 */
	public boolean valid() {
		if (kefuRule != null && !kefuRule.valid()) {
			return false;
		}
		if (saleClueRule != null && !saleClueRule.valid()) {
			return false;
		}
		if (commonRule != null && !commonRule.valid()) {
			return false;
		}
		return true;
	}

	/**
	 * Reflection prints every field, with nested rules shown through their own toString.
	 */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}
}
