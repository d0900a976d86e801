package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.dal.org.po.OrgSinupPurchase;

import java.util.Date;
import java.util.List;

public interface OrgSignupPurchaseService {
	/**
	 * The lookup combines organization, signup date and type.
	 */
	List<OrgSinupPurchase> getOrgSinupPurchase(Integer orgId,Date signupDate,Integer type);
}
