/*
 * Calls a remote HTTP service whose app id, app key and base URL are loaded once from
 * rest.properties when the class initializes. doService first gets a login token from
 * requestAuthToken, which reuses a cached token for five minutes or else posts an auth/login
 * request. It then adds app_id, the token and a timestamp in seconds to the caller's params and
 * posts them. request signs every call with an HMAC keyed by appKey and adds the result as "sign".
 * The token and its login time are shared static fields.
 */
package com.ixtavan.tianxiao.assignment.common.util.http;

import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;
import com.ixtavan.tianxiao.util.encrypt.HMACUtils;
import com.ixtavan.tianxiao.dto.RestfulResult;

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

    /**
     * Encoding for both the signature string and the HMAC key bytes.
     */
    private static final String CHAR_SET = "UTF-8";
    /**
     * Separator placed between each segment of the signature string.
     */
    private static final String CONNECTOR = "-";
    // 缓存token的时间失效 - 5m
    private static final long EXPIRE_TIME = 300 * 1000;

    /**
     * No lock guards this cache, so threads that find it stale at the same moment may each log in,
     * and the last write wins.
     */
    public static volatile String authToken = null;
    /**
     * Together with the null token, this makes the first call always log in.
     */
    public static volatile long loginTime = -1;

    /**
     * gsx账号信息
     */
    public static final String appId;
    public static final String appKey;

    /**
     * gsx接口地址
     */
    public static final String url;

    /**
     * Only POST's lowercase name is used here, as the first segment of every signature.
     */
    public static enum RequestMethod {
        GET("get"), POST("post");

        private String method;

        private RequestMethod(String method) {
            this.method = method;
        }

        public String getMethod() {
            return method;
        }
    }

    /**
     * 加载属性, 设置 gsx 访问
     */
    static {
        // 加载配置文件
        Properties properties = PropertiesReader.getProperties("rest.properties");
        // A missing key leaves the field null, and final fields cannot be reloaded later.
        appId = properties.getProperty("webservice.app_id");
        appKey = properties.getProperty("webservice.app_key");
        url = properties.getProperty("webservice.url");
    }


    /**
     * 公共调用方法
     */
    public static <T> RestfulResult<T> doService(String controller, String action, SortedMap<String, String> params) {
        // Any failure, including a failed login, is logged and rethrown wrapped in
        // WebServiceException.
        try {
            // step 1.登录凭证
            String token = requestAuthToken();
            int timestamp = (int) (System.currentTimeMillis() / 1000);

            // Writes into the caller's map, so it must be mutable; request also adds "sign" to it.
            params.put("app_id", appId);
            params.put("auth_token", token);
            params.put("timestamp", String.valueOf(timestamp));

            // step 2. 正式发起其他接口请求
            String response = request(controller, action, params);

            logger.info("response:{}", response);
            // A blank body returns null instead of throwing, so callers must check for null.
            if (StringUtils.isBlank(response)) {
                return null;
            }

            // T is not passed to Jackson, so the data field gets Jackson's default mapping.
            RestfulResult<T> result = JacksonUtil.str2Obj(response, RestfulResult.class);
            return result;
        } catch (Exception e) {
            logger.warn("call webservice catch error:{}", e);
            throw new WebServiceException(e);
        }
    }

    /**
     * 获取登录凭证
     */
    private static String requestAuthToken() {
        // 考虑到性能，需要对 token 做缓存处理
        if (System.currentTimeMillis() - loginTime < EXPIRE_TIME && authToken != null) {
            return authToken;
        }

        String controller = "auth";
        String action = "login";

        // Sorted keys give the signature string "post-auth-login-<app_id>-<app_key>-<timestamp>",
        // because app_id sorts before app_key.
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("app_id", appId);
        params.put("app_key", appKey);
        params.put("timestamp", String.valueOf(timestamp));

        String response = request("auth", "login", params);
        logger.info("response:{}", response);
        if (StringUtils.isBlank(response)) {
            // The masked copy keeps app_key out of the exception text.
            throw new IllegalStateException("request auth token is null, " + maskSecret(params).toString());
        }

        try {
            Map<String, Object> json = JacksonUtil.str2Obj(response, Map.class);
            // A code of 0 means success; any other value fails the login.
            Number code = (Number) json.get("code");
            if (code.intValue() != 0) {
                // 登录失败, 抛出异常
                throw new WebServiceException("auth failed - app_id:" + appId);
            }

            Map<String, String> tokenMap = (Map<String, String>) json.get("data");
            // The cache is updated only after a successful response.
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
        signSb.append(RequestMethod.POST.getMethod()).append(CONNECTOR).append(controller).append(CONNECTOR).append(action);

        // Only values enter the signature, in key order: {app_id=A, timestamp=100} with x/y gives
        // "post-x-y-A-100".
        for (String key : params.keySet()) {
            String value = params.get(key);
            signSb.append(CONNECTOR).append(value);
        }
        try {
            String sign = HMACUtils.encrypt(signSb.toString().getBytes(CHAR_SET), appKey.toString().getBytes(CHAR_SET));
            // "sign" is added after signing, so it is not part of its own signature.
            params.put("sign", sign);
        } catch (Exception e) {
            throw new WebServiceException(e);
        }

        long t1 = System.currentTimeMillis();
        String response = HttpClientUtils.doPost(reqUrl, params);
        long t2 = System.currentTimeMillis();

        // Logs the elapsed milliseconds of the POST.
        logger.info("request - url:{}, params:{}, time:{}", reqUrl, maskSecret(params), (t2 - t1));

        return response;
    }

    /**
     * 复制参数并隐藏 app_key, 用于日志和异常信息
     */
    private static SortedMap<String, String> maskSecret(SortedMap<String, String> params) {
        // Works on a copy so the caller's map keeps the real key.
        SortedMap<String, String> masked = new TreeMap<String, String>(params);
        if (masked.containsKey("app_key")) {
            masked.put("app_key", "***");
        }
        return masked;
    }

}
