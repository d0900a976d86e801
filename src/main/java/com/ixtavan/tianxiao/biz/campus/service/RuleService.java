/*
 * Declares rule operations: reading a RuleDetailDto for an organization, optionally narrowed to
 * one campus, saving a RuleDetialRequest on behalf of an OrgAccount, and listing cascade accounts.
 */
package com.ixtavan.tianxiao.biz.campus.service;

import com.ixtavan.tianxiao.biz.campus.dto.CascadeAccountDto;
import com.ixtavan.tianxiao.biz.campus.dto.RuleDetailDto;
import com.ixtavan.tianxiao.biz.campus.dto.RuleDetialRequest;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;

import java.util.List;

public interface RuleService {
	
	RuleDetailDto getRuleDetail(Integer orgId);
	RuleDetailDto getRuleDetail(Integer orgId, Integer campusId);
	void saveRule(RuleDetialRequest request, OrgAccount account);
	List<CascadeAccountDto> getCascadeAccount();
	
}
