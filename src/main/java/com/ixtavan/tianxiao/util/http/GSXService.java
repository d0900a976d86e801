/*
 * Calls a signed REST web service. doService gets a cached auth token from requestAuthToken, adds
 * app_id, auth_token and timestamp to the caller's sorted parameters, and hands them to request,
 * which signs and posts them through HttpClientUtils. requestAuthToken uses the same request path
 * against auth/login and keeps the token and login time in shared static volatile fields for five
 * minutes. Connection settings are read once from rest.properties in the static initializer.
 */
package com.ixtavan.tianxiao.util.http;

import com.ixtavan.tianxiao.dto.RestfulResult;
import com.ixtavan.tianxiao.util.encrypt.HMACUtils;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.xml.ws.WebServiceException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GSXService {
    private static final Logger logger = LoggerFactory.getLogger(GSXService.class);
    private static final String CHAR_SET = "UTF-8";
    private static final String CONNECTOR = "-";
    /**
     * Token lifetime in milliseconds: 5 × 60 × 1000 = 300000, five minutes.
     */
    private static final long EXPIRE_TIME = 5l * 60l * 1000l;
    
    public static volatile String authToken = null;
    /**
     * -1 makes the first age check in requestAuthToken exceed the lifetime, so the first call
     * always logs in.
     */
    public static volatile long loginTime = -1l;

    public static final String appId;
    public static final String appKey;
    public static final String url;

    public enum RequestMethod {
        GET("get"), POST("post");
        private String method;

        private RequestMethod(String method) {
            this.method = method;
        }

        public String getMethod() {
            return method;
        }
    }

    static {
        Properties properties = PropertiesReader.getProperties("rest.properties");
        appId = properties.getProperty("webservice.app_id");
        appKey = properties.getProperty("webservice.app_key");
        url = properties.getProperty("webservice.url");
    }
    
    /**
     * The caller's map is modified: afterwards it also holds app_id, auth_token, timestamp and
     * sign. A blank response gives null, and every exception, login failures included, is rethrown
     * wrapped in WebServiceException.
     */
    public static <T> RestfulResult<T> doService(String controller, String action, SortedMap<String, String> params){
        try {
            String token = requestAuthToken();
            int timestamp = (int)(System.currentTimeMillis() / 1000);
            params.put("app_id", appId);
            params.put("auth_token", token);
            params.put("timestamp", String.valueOf(timestamp));
            String response = request(controller, action, params);
            logger.info("response:{}",response);
            if(StringUtils.isBlank(response)){
                return null;
            }
            RestfulResult<T> result = JacksonUtil.str2Obj(response, RestfulResult.class);
            
            return result;
        } catch (Exception e) {
            logger.warn("call webservice catch error:{}",e);
            throw new WebServiceException(e);
        }
    }

    private static String requestAuthToken() {

        // Reuses the token while it is under five minutes old. A token stored at 100000 ms is
        // reused until 399999 ms and refreshed at 400000.
        if (System.currentTimeMillis() - loginTime < EXPIRE_TIME && authToken != null) {
            return authToken;
        }

        String controller = "auth";
        String action = "login";
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("app_id", appId);
        params.put("app_key", appKey);
        params.put("timestamp", String.valueOf(timestamp));

        // Login goes through the same signing path, so the app key is both a posted parameter and
        // the signing key.
        String response = request(controller, action, params);
        logger.info("response:{}",response);
        if (StringUtils.isBlank(response)) {
            throw new IllegalStateException("request auth token is null, app_id:" + appId);
        }

        try {
            @SuppressWarnings("unchecked")
            Map<String, Object> json = JacksonUtil.str2Obj(response, Map.class);
            Number code = (Number) json.get("code");
            // Any code other than 0 rejects the login. That exception is not an IOException, so it
            // passes the catch below and leaves the method.
            if (code.intValue() != 0) {
                throw new WebServiceException("auth failed - app_id:" + appId);
            }
            @SuppressWarnings("unchecked")
            Map<String, String> tokenMap = (Map<String, String>) json.get("data");
            // The token is read from the data object, and the login time is set only after the
            // token is stored.
            authToken = tokenMap.get("auth_token");
            loginTime = System.currentTimeMillis();
            return authToken;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String request(String controller, String action, SortedMap<String, String> params) {
        String reqUrl = url + "/" + controller + "/" + action;

        StringBuilder signSb = new StringBuilder();
        // The signed text is post, controller and action, followed by each value in key order, all
        // joined by dashes. Keys are not included. For teacher/create the values follow app_id,
        // auth_token, email, invite_code, mobile, password, realname, timestamp.
        signSb.append(RequestMethod.POST.getMethod()).append(CONNECTOR).append(controller).append(CONNECTOR)
                .append(action);

        for (String key : params.keySet()) {
            String value = params.get(key);
            signSb.append(CONNECTOR).append(value);
        }

        try {
            String sign = HMACUtils.encrypt(signSb.toString().getBytes(CHAR_SET), appKey.toString().getBytes(CHAR_SET));
            // sign is added only after the text is built, so it never signs itself.
            params.put("sign", sign);
        } catch (Exception e) {
            throw new WebServiceException(e);
        }
        
        long t1 = System.currentTimeMillis();
        String response = HttpClientUtils.doPost(reqUrl, params);
        long t2 = System.currentTimeMillis();
        
        logger.info("request - url:{}, params:{}, time:{}", reqUrl, paramsForLog(params), t2-t1);
        return response;
    }

    private static SortedMap<String, String> paramsForLog(SortedMap<String, String> params) {
        // The copy is logged without password and app_key, and the posted map is left unchanged.
        SortedMap<String, String> copy = new TreeMap<String, String>(params);
        copy.remove("password");
        copy.remove("app_key");
        return copy;
    }
}
