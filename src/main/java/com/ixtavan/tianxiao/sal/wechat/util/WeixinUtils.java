/*
 * Builds template-message value nodes, replacing text flagged by GenericsUtils.isNullOrEmpty with
 * an empty string and such a color with #333333.
 */
package com.ixtavan.tianxiao.sal.wechat.util;

import com.ixtavan.tianxiao.util.GenericsUtils;

import net.sf.json.JSONObject;

public class WeixinUtils {

	public static JSONObject getTemplateMsgNode(String value, String color) {
		value = checkStrInfo(value);
		JSONObject obj = new JSONObject();
		obj.put("value", value);
		obj.put("color", GenericsUtils.isNullOrEmpty(color) ? "#333333" : color);
		return obj;
	}
	

	public static String checkStrInfo(String value) {
		if (GenericsUtils.isNullOrEmpty(value)) {
			value = "";
		}
		return value;

	}

}
