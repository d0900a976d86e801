/*
 * Declares one hook that syncs a successful OrgSignupInfo signup.
 */
package com.ixtavan.tianxiao.biz.service;

import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;

public interface TxSignupService {

	public void syncSuccessSignup(final OrgSignupInfo orgSignupInfo);
}
