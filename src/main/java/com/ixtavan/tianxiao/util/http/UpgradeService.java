/*
 * Posts sorted parameters to a URL built from a base, controller and action, then parses the JSON
 * reply into a RestfulResult. doService calls request, which joins the segments with slashes,
 * times the POST and logs the URL, parameters and elapsed milliseconds.
 */
package com.ixtavan.tianxiao.util.http;

import com.ixtavan.tianxiao.dto.RestfulResult;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.util.json.JacksonUtil;

import java.util.SortedMap;

import javax.xml.ws.WebServiceException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpgradeService {

    public static enum RequestMethod
    {
        GET("get"), POST("post");
        private String method;

        private RequestMethod(String method)
        {
            this.method = method;
        }

        public String getMethod()
        {
            return this.method;
        }
    }
    private static final Logger logger = LoggerFactory.getLogger(UpgradeService.class);

    public static <T> RestfulResult<T> doService(String url, String controller, String action,
            SortedMap<String, String> params) {
        try {
            String response = request(url, controller, action, params);
            logger.info("response:{}", response);
            // A blank or null body returns null instead of a result, so callers must check for
            // null.
            if (StringUtils.isBlank(response)) {
                return null;
            }
            RestfulResult<T> result = JacksonUtil.str2Obj(response, RestfulResult.class);
            return result;
        } catch (Exception e) {
            logger.warn("call webservice catch error:{}", e);
            // Request and parsing exceptions are both rethrown as an unchecked WebServiceException
            // wrapping the cause.
            throw new WebServiceException(e);
        }
    }

    private static String request(String url, String controller, String action, SortedMap<String, String> params) {
        String reqUrl = new StringBuilder(String.valueOf(url)).append("/").append(controller).append("/").append(action).toString();
        long t1 = System.currentTimeMillis();

        String response = HttpClientUtils.doPost(reqUrl, params);

        long t2 = System.currentTimeMillis();
        logger.info("request - url:{}, params:{}, time:{}", reqUrl, params, t2 - t1);
        return response;
    }

    public static void main(String[] args) {
        RestfulResult<String> result = doService("http://localhost:8080/aastu", "users", "updateLastRecord.do", null);
        System.out.println(result);
    }
}
