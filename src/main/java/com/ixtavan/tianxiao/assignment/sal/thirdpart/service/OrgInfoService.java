package com.ixtavan.tianxiao.assignment.sal.thirdpart.service;

import com.ixtavan.tianxiao.assignment.sal.thirdpart.dto.OrgInfo;

public interface OrgInfoService {
	
	/**
	 * Fetches organization details for the given org and user ids.
	 */
	public OrgInfo getOrgInfo(Long orgId, Long userId);

}
