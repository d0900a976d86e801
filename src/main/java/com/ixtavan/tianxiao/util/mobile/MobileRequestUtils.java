/*
 * Gathers the shared app request parameters (version, api, platform, os, device ids, channel,
 * signature, timestamp, auth token) into an AppBaseRequest, and validates a request by delegating
 * to that object.
 */
package com.ixtavan.tianxiao.util.mobile;

import com.ixtavan.tianxiao.dto.mobile.AppBaseRequest;

import javax.servlet.http.HttpServletRequest;

public class MobileRequestUtils {

	/**
	 * Parameters that are absent become null fields; no trimming or checking happens here.
	 */
	public static AppBaseRequest praseRequest(HttpServletRequest request) {
		AppBaseRequest requestBody = new AppBaseRequest();

		String current_version = request.getParameter("version");
		String api_version = request.getParameter("api");
		String platform = request.getParameter("platform");
		String platform_os = request.getParameter("os");
		String device_uuid = request.getParameter("uuid");
		String device_imei = request.getParameter("l_imei");
		String device_mac = request.getParameter("l_mac");
		String app_channel = request.getParameter("channel");
		String signature = request.getParameter("signature");
		String timestamp = request.getParameter("timestamp");
		String auth_token = request.getParameter("auth_token");

		requestBody.setApi_version(api_version);
		requestBody.setApp_channel(app_channel);
		requestBody.setAuth_token(auth_token);
		requestBody.setCurrent_version(current_version);

		requestBody.setDevice_imei(device_imei);
		requestBody.setDevice_mac(device_mac);
		requestBody.setDevice_uuid(device_uuid);
		requestBody.setPlatform(platform);
		requestBody.setPlatform_os(platform_os);
		requestBody.setSignature(signature);
		requestBody.setTimestamp(timestamp);

		return requestBody;
	}

	/**
	 * Builds a fresh AppBaseRequest on every call; the outcome is whatever its validate method
	 * decides.
	 */
	public static boolean validToken(HttpServletRequest request) {
		AppBaseRequest requestBody = praseRequest(request);
		return requestBody.validate();
	}

}
