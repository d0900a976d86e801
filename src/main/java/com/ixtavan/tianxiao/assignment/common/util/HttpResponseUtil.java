/*
 * Sends GET and POST calls to the service whose base address is the ORG_URL entry of
 * config.properties, and turns every reply whose JSON code is not zero into a BusinessException.
 * doGet and doPost follow the same path: parseToUrl joins the relative url to the base,
 * HttpClientUtils sends it, validateResponse checks the code, and the raw reply text goes back to
 * the caller.
 */
package com.ixtavan.tianxiao.assignment.common.util;

import com.ixtavan.tianxiao.assignment.common.enums.AssignmentErrorCode;
import com.ixtavan.tianxiao.assignment.common.exception.BusinessException;
import com.ixtavan.tianxiao.assignment.common.response.Result;
import com.google.common.collect.Maps;
import com.mysql.jdbc.StringUtils;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import java.util.Map;

import net.sf.json.JSONObject;

public class HttpResponseUtil {
	
	/**
	 * Read once when the class is initialized, so later changes to the file are not seen.
	 */
	private static String ORG_URL = PropertiesReader.getValue("config.properties", "ORG_URL");

	public static String doGet(String url, Map<String, String> params) {
		url = parseToUrl(url);

		String response = HttpClientUtils.doGet(url, params);
		
		validateResponse(response);

		return response;
	}

	private static String parseToUrl(String url) {
		if (StringUtils.isNullOrEmpty(url)) {
			throw new BusinessException(AssignmentErrorCode.PARAM_ERROR, "url不能为空");
		}
		// "/a" and "a" both become ORG_URL + "/a"; a base ending in "/" would give a doubled
		// slash.
		if (url.startsWith("/")) {
			url = ORG_URL + url;
		} else {
			url = ORG_URL + "/" + url;
		}
		return url;
	}

	public static String doPost(String url, Map<String, String> params) {
		url = parseToUrl(url);

		String response = HttpClientUtils.doPost(url, params);

		validateResponse(response);

		return response;
	}

	private static void validateResponse(String response) {
		Map<String, Object> map = Maps.newHashMap();
		map.put("code", Long.class);
		map.put("msg", String.class);
		// The reply must parse as a JSON object whose code and msg fields are mapped onto Result.
		JSONObject jsonObject = JSONObject.fromObject(response);
		Result result = (Result) JSONObject.toBean(jsonObject, Result.class);
		// Code 0 means success; for any other code, the reply's msg becomes the exception message
		// under SYSTEM_ERROR.
		if (result.getCode() != 0L) {
			throw new BusinessException(AssignmentErrorCode.SYSTEM_ERROR, result.getMsg());
		}
	}

}
