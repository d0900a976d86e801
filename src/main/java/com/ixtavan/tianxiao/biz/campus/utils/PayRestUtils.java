/*
 * Signs and sends calls to a remote REST service, using an app id, key and base URLs that the
 * static block and each constructor read from rest.properties into static fields. rest signs the
 * method, controller, action, URL variables and key-sorted parameter values with HMAC-SHA1 under
 * APP_KEY, sends the parameters plus the sign, and parses the JSON reply into a RestfulResult.
 * getAuthToken logs in through auth/login and caches the token for a week in static fields shared
 * by all callers. createTeacher, addRole, createStudent and the two card helpers check their
 * inputs, fetch a token when none is passed, and return a code 1 result instead of calling when a
 * check fails.
 */
package com.ixtavan.tianxiao.biz.campus.utils;

import com.ixtavan.tianxiao.dto.RestfulResult;
import com.ixtavan.tianxiao.exception.WebServiceException;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository
public class PayRestUtils {
    private static final Logger logger = LoggerFactory.getLogger(PayRestUtils.class);
    private final static String URL_SPLIT = "/";
    /**
     * Joins the parts of the string that gets signed in createSignData.
     */
    private final static String SIGN_SPLIT = "-";
    private final static String DEF_CHARSET = "UTF-8";

    public static enum RestMethod {
        GET, POST
    }

    private final static String HMAC_SHA1 = "HmacSHA1";
    /**
     * A zero-length array used only as the monitor in getAuthToken, so that only one thread at a
     * time checks the cache or logs in.
     */
    private final static byte[] LOGIN_LOCK = new byte[0];
    /**
     * These static settings are shared by every caller, and any later construction of this class
     * overwrites them for all of them.
     */
    public static String APP_ID;
    public static String APP_KEY;
    public static String DEF_BASE_URL;
    public static String DEF_BASE_URL_NEW;
    //一周同过期
    private final static long EXPIRE_TIME = 1000 * 60 * 60 * 24 * 7;
    public static volatile String authToken = null;
    /**
     * Starting at -1 makes the first age check in getAuthToken come out larger than EXPIRE_TIME,
     * which forces a login on the first call.
     */
    public static volatile long loginTime = -1;
    public static String TTS_WEBSERVICE_URL;
    private final static String LOG_MASK = "******";

    /**
     * Sets only three of the static fields, so DEF_BASE_URL_NEW and TTS_WEBSERVICE_URL keep
     * whatever the static block loaded; rest builds every URL from DEF_BASE_URL_NEW.
     */
    public PayRestUtils(String app_id, String app_key, String def_base_url) {
        PayRestUtils.APP_ID = app_id;
        PayRestUtils.APP_KEY = app_key;
        PayRestUtils.DEF_BASE_URL = def_base_url;
    }

    public PayRestUtils() {
        // Reads the same file as the static block; if the properties come back null, every static
        // field keeps its previous value.
        Properties prop = PropertiesReader.getProperties("rest.properties");
        if (null != prop) {
            PayRestUtils.APP_ID = prop.getProperty("rest.appId");
            PayRestUtils.APP_KEY = prop.getProperty("rest.appKey");
            PayRestUtils.DEF_BASE_URL = prop.getProperty("rest.appServiceUrl");
            PayRestUtils.DEF_BASE_URL_NEW = prop.getProperty("rest.appServiceUrl.new");
            PayRestUtils.TTS_WEBSERVICE_URL = prop.getProperty("tts.webservice.url");
        }
    }

    static {
        // Runs when the class is loaded, so the static methods have their configuration even if no
        // instance is ever created.
        Properties prop = PropertiesReader.getProperties("rest.properties");
        if (null != prop) {
            PayRestUtils.APP_ID = prop.getProperty("rest.appId");
            PayRestUtils.APP_KEY = prop.getProperty("rest.appKey");
            PayRestUtils.DEF_BASE_URL = prop.getProperty("rest.appServiceUrl");
            PayRestUtils.DEF_BASE_URL_NEW = prop.getProperty("rest.appServiceUrl.new");
            PayRestUtils.TTS_WEBSERVICE_URL = prop.getProperty("tts.webservice.url");
        }

    }

    // 日志输出用: 隐藏密钥、密码、token及户名、证件号、银行卡号
    private static Map<String, String> maskSecrets(Map<String, String> params) {
        // Works on a copy so that the caller's map, which is also the map sent over HTTP, keeps
        // its real values.
        Map<String, String> masked = new HashMap<String, String>(params);
        // Only these exact keys are replaced with the mask; a value under any other key is logged
        // unchanged.
        for (String key : new String[] { "app_key", "password", "auth_token", "owner_name", "id_number",
                "card_num" }) {
            if (masked.containsKey(key)) {
                masked.put(key, LOG_MASK);
            }
        }
        return masked;
    }

    /**
     * 请求rest资源
     * @param <T> 返回的对象
     * @param restMethod 请求方法类型
     * @param baseUrl baseUrl地址(未使用, 固定请求DEF_BASE_URL_NEW)
     * @param controllerName controller名称
     * @param actionName action名称
     * @param urlVarList action中URL变量
     * @param params action中全部参数
     * @param dataType 请求返回的data对象类型
     * @return RestfulResult对象
     * @throws Exception 解析返回的json串异常
     */
    public static <T> RestfulResult<T> rest(RestMethod restMethod, String baseUrl, String controllerName, String actionName,
            List<String> urlVarList, Map<String, String> params, T dataType) throws Exception {
        // The URL is DEF_BASE_URL_NEW, then "/controller", then "/action", for example
        // <base>/pay/sendOrgBindCardSms; urlVarList goes only into the signature, never into the
        // URL.
        StringBuilder loginUrl = new StringBuilder();
        loginUrl.append(DEF_BASE_URL_NEW);
        loginUrl.append(URL_SPLIT).append(controllerName);
        loginUrl.append(URL_SPLIT).append(actionName);

        // 计算签名
        String signData = createSignData(restMethod.toString(), controllerName, actionName, urlVarList, params);
        // The sign data and the app key are both turned into UTF-8 bytes; a null APP_KEY fails
        // here with a NullPointerException.
        String sign = getSignature(signData.getBytes(DEF_CHARSET), APP_KEY.getBytes(DEF_CHARSET));
        params.put("sign", sign);

        Map<String, String> logParams = maskSecrets(params);
        logger.info("loginUrl:{}, postData:{}", loginUrl.toString(), logParams);
        // Builds a query-style string from the masked copy for a second log line, using "" for
        // null values and leaving a trailing "&"; the key order follows HashMap iteration and is
        // unspecified.
        Set<String> keys = logParams.keySet();
        StringBuffer sb = new StringBuffer();
        Iterator<String> ik = keys.iterator();
        String k;
        while (ik.hasNext()) {
            k = ik.next();
            sb.append(k);
            sb.append("=");
            // The one-argument URLEncoder.encode uses the platform default charset, not
            // DEF_CHARSET; it only affects the logged text.
            sb.append(URLEncoder.encode(StringUtils.defaultString(logParams.get(k))));
            sb.append("&");
        }
        logger.info("loginUrl:{}, ik:{}", loginUrl.toString(), sb.toString());
        String resultJson = null;
        switch (restMethod) {
            case POST:
                // The unmasked params, including "sign", are what actually get sent.
                resultJson = HttpClientUtils.doPost(loginUrl.toString(), params, DEF_CHARSET);
                break;
            case GET:
                resultJson = HttpClientUtils.doGet(loginUrl.toString(), params, DEF_CHARSET);
                break;
            // This case can only be reached if RestMethod gains more constants, since a null
            // restMethod has already failed at toString above.
            default:
                throw new Exception("不支持的REST方法");
        }

        ObjectMapper mapper = new ObjectMapper();
        logger.info("rest.resultJson:{}",
                ("auth".equals(controllerName) && "login".equals(actionName)) ? LOG_MASK : resultJson);
        // Ignoring unknown properties lets the server send fields that RestfulResult does not
        // declare; this must be set before readValue is called.
        mapper.disable(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);
        RestfulResult<T> result = null;
        if (StringUtils.isNotBlank(resultJson)) {
            // Only the raw RestfulResult class is handed to Jackson, so T plays no part in how the
            // data field is read. Malformed JSON throws out of this method.
            result = (RestfulResult) mapper.readValue(resultJson, RestfulResult.class);
        } else {
            // An empty or blank reply becomes a code 1 result instead of an exception.
            result = new RestfulResult();
            result.setCode(1);
            result.setMsg("返回信息异常");
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static String getAuthToken() throws Exception {
        synchronized (LOGIN_LOCK) {
            // The cached token is reused only while it is under a week old and not null. For
            // example, a login at time t is reused until t + 604,800,000 ms, and the next call
            // after that logs in again.
            if (System.currentTimeMillis() - loginTime < EXPIRE_TIME && authToken != null) {
                return authToken;
            }
            String result = null;
            try {
                String controller = "auth";
                String action = "login";

                Map<String, String> params = new HashMap<String, String>();
                params.put("app_id", APP_ID);
                // The app key travels in the request body; maskSecrets hides it only in the logs.
                params.put("app_key", APP_KEY);
                params.put("timestamp", String.valueOf(System.currentTimeMillis()));

                Map<String, Object> dataType = null;
                RestfulResult<Map<String, Object>> loginResult = rest(RestMethod.POST, DEF_BASE_URL, controller, action,
                        null, params, dataType);
                if (loginResult == null) {
                    return null;
                }
                // A non-zero code is thrown as an Exception carrying the server message, so
                // callers of getAuthToken see an exception here rather than a null token.
                if (loginResult.getCode() != 0) {
                    throw new Exception(loginResult.getMsg());
                }

                // This expects data to be a map holding auth_token. If data or the key is missing,
                // a NullPointerException is thrown and the finally block caches null.
                result = loginResult.getData().get("auth_token").toString();
                return result;
            } finally {
                loginTime = System.currentTimeMillis();
                authToken = result;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static RestfulResult<Map<String, Object>> createTeacher(String mobile, String password, String email,
            String name, String invite_code, String authToken, int orgId) throws Exception {


        // The password is left out of this trace line.
        logger.trace("mobile:" + mobile + "," + "email:" + email
                + ",name:" + name + ",invite_code:" + invite_code);
        RestfulResult<Map<String, Object>> createResult = null;
        // Mobile and password are required; null email, name and invite_code become "" so that
        // every sent key has a non-null value.
        if (StringUtils.isBlank(mobile) || StringUtils.isBlank(password)) {
            createResult = new RestfulResult<Map<String, Object>>();
            createResult.setCode(1);
            createResult.setMsg("参数不完整");
            return createResult;
        } else {
            if (null == email) {
                email = "";
            }
            if (null == name) {
                name = "";
            }
            if (null == invite_code) {
                invite_code = "";
            }
        }

        // A token passed in by the caller is used as given; a blank one is replaced by the shared
        // cached token, and if that is still blank the call returns code 1 without contacting the
        // server.
        if (StringUtils.isBlank(authToken)) {
            authToken = getAuthToken();
            if (StringUtils.isBlank(authToken)) {
                createResult = new RestfulResult<Map<String, Object>>();
                createResult.setCode(1);
                createResult.setMsg("验证失败");
                return createResult;
            }
        }

        String controller = "teacher";
        String action = "create";

        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", APP_ID);
        params.put("auth_token", authToken);
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("email", email);
        params.put("realname", name);
        params.put("invite_code", invite_code);
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // The int orgId is sent as its decimal string.
        params.put("org_id", orgId + "");

        Map<String, Object> dataType = null;
        createResult = rest(RestMethod.POST, DEF_BASE_URL, controller, action, null, params, dataType);
        logger.info("ResUtils.createTeacher   params:{}, createResult:{}", maskSecrets(params), createResult);
        return createResult;
    }

    @SuppressWarnings("unchecked")
    public static RestfulResult<Map<String, Object>> addRole(String mobile, Integer target_role, String invite_code,
            String authToken, int orgId) throws Exception {
        logger.trace("mobile:" + mobile + ",target_role" + target_role);
        RestfulResult<Map<String, Object>> addResult = null;
        // Only target_role values 0 or 2 are accepted. A null target_role throws a
        // NullPointerException when it is unboxed for the comparison, instead of returning code 1.
        if (StringUtils.isBlank(mobile) || !(target_role == 0 || target_role == 2)) {
            addResult = new RestfulResult<Map<String, Object>>();
            addResult.setCode(1);
            addResult.setMsg("参数不完整");
            return addResult;
        }

        if (StringUtils.isBlank(authToken)) {
            authToken = getAuthToken();
            if (StringUtils.isBlank(authToken)) {
                addResult = new RestfulResult<Map<String, Object>>();
                addResult.setCode(1);
                addResult.setMsg("验证失败");
                return addResult;
            }
        }

        String controller = "user";
        String action = "addRole";

        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", APP_ID);
        params.put("auth_token", authToken);
        params.put("mobile", mobile);
        params.put("target_role", target_role.toString());
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("org_id", orgId + "");

        Map<String, Object> dataType = null;
        addResult = rest(RestMethod.POST, DEF_BASE_URL, controller, action, null, params, dataType);
        logger.info("ResUtils.addRole   params:{}, addResult:{}", maskSecrets(params), addResult);
        return addResult;
    }

    @SuppressWarnings("unchecked")
    public static RestfulResult<Map<String, Object>> createStudent(String mobile, String password, String email,
            String name, String invite_code, String authToken, String controller, String action) throws Exception {
        logger.trace("mobile:" + mobile + "," + "email:" + email
                + ",name:" + name + ",invite_code:" + invite_code);
        RestfulResult<Map<String, Object>> createResult = null;
        if (StringUtils.isBlank(mobile) || StringUtils.isBlank(password)) {
            createResult = new RestfulResult<Map<String, Object>>();
            createResult.setCode(1);
            createResult.setMsg("参数不完整");
            return createResult;
        } else {
            if (null == email) {
                email = "";
            }
            if (null == name) {
                name = "";
            }
            if (null == invite_code) {
                invite_code = "";
            }
        }

        if (StringUtils.isBlank(authToken)) {
            authToken = getAuthToken();

            if (StringUtils.isBlank(authToken)) {
                createResult = new RestfulResult<Map<String, Object>>();
                createResult.setCode(1);
                createResult.setMsg("验证失败");
                return createResult;
            }
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", APP_ID);
        params.put("auth_token", authToken);
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("email", email);
        params.put("realname", name);
        params.put("invite_code", invite_code);
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));

        Map<String, Object> dataType = null;
        createResult = rest(RestMethod.POST, DEF_BASE_URL, controller, action, null, params, dataType);
        return createResult;
    }

    /**
     * 发送机构绑卡短信
     * @param authToken 如果没有请填null
     */
    @SuppressWarnings("unchecked")
    public static RestfulResult<Map<String, Object>> sendBoundCardMessage(String orgId, String ownerName,
            String idNumber, String mobile, String cardNumber, String bankNo, String authToken) throws Exception {

        // Only non-secret identifiers are logged here; the owner name, ID number and card number
        // are not.
        logger.info("orgId:" + orgId + ",mobile:" + mobile + ",bankNo:" + bankNo);
        RestfulResult<Map<String, Object>> sendMessage = null;
        // bankNo is not among the required fields, so it can be null. In that case createSignData
        // signs it as "".
        if (StringUtils.isBlank(orgId) || StringUtils.isBlank(ownerName)
                || StringUtils.isBlank(idNumber) || StringUtils.isBlank(mobile)
                || StringUtils.isBlank(cardNumber)) {
            sendMessage = new RestfulResult<Map<String, Object>>();
            sendMessage.setCode(1);
            sendMessage.setMsg("参数不完整");
            return sendMessage;
        }

        if (StringUtils.isBlank(authToken)) {
            authToken = getAuthToken();
            if (StringUtils.isBlank(authToken)) {
                sendMessage = new RestfulResult<Map<String, Object>>();
                sendMessage.setCode(1);
                sendMessage.setMsg("验证失败");
                return sendMessage;
            }
        }

        String controller = "pay";
        String action = "sendOrgBindCardSms";
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", APP_ID);
        params.put("auth_token", authToken);
        params.put("org_id", orgId);
        params.put("owner_name", ownerName);
        params.put("id_number", idNumber);
        params.put("mobile", mobile);
        params.put("card_num", cardNumber);
        params.put("bank_no", bankNo);
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));

        Map<String, Object> dataType = null;

        // rest returns a raw RestfulResult here, which is why unchecked warnings are suppressed
        // for this method.
        RestfulResult sendMessages = rest(RestMethod.POST, DEF_BASE_URL_NEW, controller, action, null, params,
                dataType);

        logger.info("ResUtils.createTeacher   params:{}, createResult:{}", maskSecrets(params), sendMessages);
        return sendMessages;
    }

    /**
     * 校验绑卡短信验证码并绑卡
     * @param authToken 如果没有请填null
     */
    @SuppressWarnings("unchecked")
    public static RestfulResult<Map<String, Object>> boundCard(String orgId, String ownerName, String idNumber,
            String bankNo, String mobile, String cardNumber, String purchaseId, String smsCode, String authToken)
                    throws Exception {

        logger.info("orgId:" + orgId + ",mobile:" + mobile);
        RestfulResult<Map<String, Object>> boundCard = null;
        // Unlike sendBoundCardMessage, all eight inputs are required here, bankNo included.
        if (StringUtils.isBlank(orgId) || StringUtils.isBlank(ownerName)
                || StringUtils.isBlank(idNumber) || StringUtils.isBlank(bankNo)
                || StringUtils.isBlank(mobile) || StringUtils.isBlank(cardNumber)
                || StringUtils.isBlank(purchaseId) || StringUtils.isBlank(smsCode)) {
            boundCard = new RestfulResult<Map<String, Object>>();
            boundCard.setCode(1);
            boundCard.setMsg("参数不完整");
            return boundCard;
        }

        if (StringUtils.isBlank(authToken)) {
            authToken = getAuthToken();
            if (StringUtils.isBlank(authToken)) {
                boundCard = new RestfulResult<Map<String, Object>>();
                boundCard.setCode(1);
                boundCard.setMsg("验证失败");
                return boundCard;
            }
        }

        String controller = "pay";
        String action = "checkOrgBindCardSms";
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", APP_ID);
        params.put("auth_token", authToken);
        params.put("org_id", orgId);
        params.put("owner_name", ownerName);
        params.put("id_number", idNumber);
        params.put("bank_no", bankNo);
        params.put("mobile", mobile);
        params.put("card_num", cardNumber);
        params.put("purchase_id", purchaseId);
        params.put("sms_code", smsCode);
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));

        Map<String, Object> dataType = null;

        boundCard = rest(RestMethod.POST, DEF_BASE_URL_NEW, controller, action, null, params, dataType);

        logger.info("ResUtils.boundCard   params:{}, createResult:{}", maskSecrets(params), boundCard);
        return boundCard;
    }

    /**
     * Joins the lowercase method, controller, action, each URL variable (null as "") and then each
     * parameter value ordered by key name, all with "-". The keys themselves are not included, and
     * blank values become "". For example, POST auth/login with {app_id:a, app_key:k, timestamp:5}
     * gives "post-auth-login-a-k-5".
     */
    public static String createSignData(String restMethod, String controllerName,
            String actionName, List<String> urlVarList, Map<String, String> params) {
        StringBuilder signData = new StringBuilder();
        signData.append(restMethod.toLowerCase());
        signData.append(SIGN_SPLIT).append(controllerName);
        signData.append(SIGN_SPLIT).append(actionName);
        if (urlVarList != null && !urlVarList.isEmpty()) {
            for (String urlVar : urlVarList) {
                if (urlVar == null) {
                    signData.append(SIGN_SPLIT).append("");
                } else {
                    signData.append(SIGN_SPLIT).append(urlVar);
                }
            }
        }
        if (params != null && !params.isEmpty()) {
            String[] paraNames = new String[params.size()];
            // Because paraNames is exactly the size of the map, toArray fills that same array, and
            // sorting it in place orders the loop below. The order is natural String order, which
            // is case-sensitive.
            Arrays.sort(params.keySet().toArray(paraNames));
            for (String paraName : paraNames) {
                String value = params.get(paraName);
                if (StringUtils.isBlank(value)) {
                    value = "";
                }
                signData.append(SIGN_SPLIT).append(value);
            }
        }
        return signData.toString();
    }

    /**
     * Returns the Base64 form of the 20-byte HMAC-SHA1 of data, keyed with key; the same key and
     * data always give the same signature.
     */
    public static String getSignature(byte[] data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException {
        final SecretKeySpec signingKey = new SecretKeySpec(key, HMAC_SHA1);
        Mac mac = Mac.getInstance(HMAC_SHA1);
        mac.init(signingKey);
        byte[] rawHmac = mac.doFinal(data);

        return Base64.encodeBase64String(rawHmac);
    }

    /**
     * 执行webservice接口
     */
    public static String doService(String controller, String action, Map<String, String> params) {
        // Adds app_id, auth_token and a timestamp into the caller's map, and rest then adds "sign"
        // to it too. Only the reply's msg is returned, and any exception on the way is wrapped in
        // a WebServiceException.
        try {
            // 获取授权token
            String token = PayRestUtils.getAuthToken();
            // Unlike the other helpers, this timestamp is in seconds, not milliseconds.
            int timestamp = (int) (System.currentTimeMillis() / 1000);
            params.put("app_id", APP_ID);
            params.put("auth_token", token);
            params.put("timestamp", String.valueOf(timestamp));

            Map<String, Object> dataType = null;
            RestfulResult<Map<String, Object>> response = rest(RestMethod.POST, DEF_BASE_URL, controller,
                    action, null, params, dataType);
            logger.info("response:{}", response);
            return response.getMsg();
        }
        catch (Exception e) {
            throw new WebServiceException(e);
        }
    }
}
