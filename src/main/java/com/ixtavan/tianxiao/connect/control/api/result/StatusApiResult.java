/*
 * StatusApi's result type: BaseResult plus a list of session keys.
 */
package com.ixtavan.tianxiao.connect.control.api.result;

import java.util.List;

public class StatusApiResult extends BaseResult{

	private static final long serialVersionUID = -1180305708092142731L;
	
	/**
	 * Stored and returned as the same list reference, not copied; null until set.
	 */
	private List<String> userSessionKeys;

	public List<String> getUserSessionKeys() {
		return userSessionKeys;
	}

	public void setUserSessionKeys(List<String> userSessionKeys) {
		this.userSessionKeys = userSessionKeys;
	}

	
}
