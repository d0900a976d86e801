/*
 * Contract for checking, listing and removing session keys; every call returns a StatusApiResult.
 */
package com.ixtavan.tianxiao.connect.control.api;

import com.ixtavan.tianxiao.connect.control.api.result.StatusApiResult;

import java.util.List;

public interface StatusApi {

	StatusApiResult batchCheck(List<String> sessionKeys);
	
	StatusApiResult getAllUserSessionKeys();
	
	StatusApiResult removeSessionKey(String userSessionKey,String type,String from);
}
