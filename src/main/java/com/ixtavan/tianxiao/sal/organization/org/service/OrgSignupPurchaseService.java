package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.dal.org.po.OrgSinupPurchase;

import java.util.Date;
import java.util.List;

public interface OrgSignupPurchaseService {
	/**
	 * The lookup combines buy status, start time and organization.
	 */
	List<OrgSinupPurchase> getOrgSinupPurchase(Integer buyStatus,Date startTime,Integer orgId);
}
