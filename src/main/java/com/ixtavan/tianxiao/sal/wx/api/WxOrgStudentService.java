package com.ixtavan.tianxiao.sal.wx.api;

import com.ixtavan.tianxiao.sal.wx.result.CommonDataResult;

public interface WxOrgStudentService {
	/**
	 * The codeType argument is an int code. Its values are set by the implementation.
	 */
	public CommonDataResult<?> checkMobileExist(Long orgId, String mobile, String countryCode, int codeType);

	public CommonDataResult<?> createStudentForWxRegiester(Long orgId, String mobile, String countryCode);
}
