/*
 * Pulls the host and query parameters out of URL strings, returning "" when parsing fails.
 * getParam parses with java.net.URL, passes the raw query to getPamrms, which splits on "&"
 * through BaseUtils.strToList and then on "=", and looks up the requested name.
 */
package com.ixtavan.tianxiao.assignment.common.util;

import com.google.common.collect.Maps;

import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UrlUtils {
	private static final Logger log = LoggerFactory.getLogger(UrlUtils.class);

	/**
	 * 获取域名或ip地址
	 */
	public static String getDomain(String url) {
		log.debug("UrlUtils==getDomain=>{}", url);
		try {
			URL urlObject = new URL(url);
			String path = urlObject.getHost();
			log.info("url domain={}", path);
			return path;
		} catch (Exception e) {
			// A malformed URL, or one without a protocol, gives "".
			return "";
		}
	}
	
	public static  Map<String, String> getPamrms(String urlQuery){
		Map<String, String> map = Maps.newHashMap();
		if(StringUtils.isNotEmpty(urlQuery)){
			List<String> parasms = BaseUtils.strToList(urlQuery,"&");
			for (String name : parasms) {
				// Values are not URL-decoded. "a=b=c" keeps "b", a duplicate key keeps the last
				// value, and a pair without a value maps to an empty string.
				String[] keyValue = name.split("=");
				map.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
			}
		}
		log.info("url params={}", map);
		return map;
	}

	public static String getParam(String url, String name) {
		log.debug("UrlUtils==getParam=>{}", url);
		try {
			URL urlObject = new URL(url);
			Map<String, String> params = getPamrms(urlObject.getQuery());
			// A URL without a query gives null here, because getQuery is null and getPamrms then
			// returns an empty map; only a parse failure gives "".
			return params.get(name);
		} catch (Exception e) {
			return "";
		}
	}
	
	public static void main(String[] args) {
		// Prints "234".
		System.out.print(getParam("http://blog.example/sampleuser?wwe=dsf&sdfds=234","sdfds"));
	}

}
