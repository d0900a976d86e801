/*
 * Builds signed requests to a remote REST service and wraps a set of payment endpoints used during
 * signup. An instance holds an app id, key and base URL: rest() builds a signature string from the
 * method, path, URL variables and sorted parameter values, signs it with HMAC-SHA1 under the app
 * key, and posts or gets the form. getAuthToken() logs in through rest() and caches the token in
 * static fields shared by every instance, under one lock. The static payment helpers post form
 * maps to URLs read from UrlProperties and map the JSON replies to response objects. Most failures
 * are logged and turned into a BussinessException, a null or an empty map.
 */
package com.ixtavan.tianxiao.util.rest;

import com.ixtavan.tianxiao.constants.TianXiaoConstant;
import com.ixtavan.tianxiao.constants.UserRoleEnum;
import com.ixtavan.tianxiao.dto.RestfulResult;
import com.ixtavan.tianxiao.dto.signup.CreatePurchaseResponseDto;
import com.ixtavan.tianxiao.dto.signup.CreateTradePurchaseResponseDto;
import com.ixtavan.tianxiao.dto.signup.PayResponseDto;
import com.ixtavan.tianxiao.dto.signup.PayResultDto;
import com.ixtavan.tianxiao.dto.signup.PayResultMapResponseDto;
import com.ixtavan.tianxiao.dto.signup.PurchaseType;
import com.ixtavan.tianxiao.dto.signup.QueryTradeNoDataDto;
import com.ixtavan.tianxiao.dto.signup.QueryTradeNoMapResponseDto;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.SignupErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.ixtavan.tianxiao.util.http.GSXService;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.ixtavan.tianxiao.util.properties.UrlProperties;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestUtils {
	private static final Logger logger = LoggerFactory.getLogger(RestUtils.class);

	/**
	 * Joins the pay type code and the price in the pay_type parameter; for example PAY_WINXIN and
	 * 12.5 give "35:12.5".
	 */
	private static final String SPLIT = ":";
	private static final String PAY_WINXIN = "35";

	private static final String URL_SPLIT = "/";
	/**
	 * Separates every field of the signature string built by createSignData.
	 */
	private static final String SIGN_SPLIT = "-";
	private static final String DEF_CHARSET = "UTF-8";
	private static final String HMAC_SHA1 = "HmacSHA1"; // 生成签名算法

	/**
	 * toString returns the numeric code, so a terminal can be put straight into a form map; PC
	 * becomes "1".
	 */
	public enum PayTerminal {
		PC(1), ANDROID(2), IPHONE(3), IPAD(4);
		private int code;

		PayTerminal(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		public String toString() {
			return String.valueOf(this.code);
		}
	}

	public enum RestMethod {
		GET, POST
	}

	/**
	 * Shared lock for getAuthToken, so only one thread at a time checks or refreshes the static
	 * token.
	 */
	private static final byte[] LOGIN_LOCK = new byte[0];
	/**
	 * 604,800,000 ms, which is seven days; the product stays below the int limit, so the int
	 * arithmetic does not overflow before widening to long.
	 */
	private static final long EXPIRE_TIME = 60 * 60 * 24 * 7 * 1000;

	private String appId;
	/**
	 * Used both as the HMAC key in rest() and as the app_key form value sent at login.
	 */
	private String appKey;
	/**
	 * Concatenated directly with the controller name, so any separator between the two must
	 * already end baseUrl.
	 */
	private String baseUrl;

	/**
	 * Static and volatile: every instance shares one cached token and one login time, and both are
	 * written only inside getAuthToken's lock.
	 */
	public static volatile String authToken = null;
	public static volatile long loginTime = -1;

	public RestUtils(String appId, String appKey, String baseUrl) {
		this.appId = appId;
		this.appKey = appKey;
		this.baseUrl = baseUrl;
	}

	/**
	 * The target is baseUrl + controller + "/" + action. The signature covers the values of params
	 * before "sign" is added, so the sign never signs itself. params must be mutable, because the
	 * sign is put into the caller's map.
	 */
	public <T> RestfulResult<T> rest(RestMethod restMethod, String controller, String action,
			List<String> urlVarList, Map<String, String> params, T dataType) throws Exception {
		StringBuilder loginUrl = new StringBuilder();
		loginUrl.append(this.baseUrl);
		loginUrl.append(controller);
		loginUrl.append(URL_SPLIT).append(action);

		// The HTTP method name is lower-cased inside createSignData, so POST signs as "post".
		String signData = createSignData(restMethod.toString(), controller, action, urlVarList, params);
		logger.info("signData built for " + controller + URL_SPLIT + action);
		String sign = getSignature(signData.getBytes(DEF_CHARSET), appKey.getBytes(DEF_CHARSET));

		// Added only after signing, so the service can rebuild the same string from the other
		// parameters.
		params.put("sign", sign);
		String resultJson = null;
		switch (restMethod) {
		case POST:
			resultJson = HttpClientUtils.doPost(loginUrl.toString(), params, "UTF-8");
			logger.info("login url=" + loginUrl);
			logger.info("param names=" + params.keySet());
			break;
		case GET:
			resultJson = HttpClientUtils.doGet(loginUrl.toString(), params, "UTF-8");
			break;
		default:
			throw new Exception("不支持的REST方法");
		}
		ObjectMapper mapper = new ObjectMapper();
		logger.trace(resultJson);
		// Deserialises into the raw RestfulResult class. dataType is not used here, so the data
		// field holds whatever Jackson's default mapping makes of the JSON, such as a Map for an
		// object.
		RestfulResult<T> result = mapper.readValue(resultJson, RestfulResult.class);
		return result;
	}

	/**
	 * Returns the cached token while it is under seven days old and not null; otherwise it logs in
	 * with app_id, app_key and a millisecond timestamp.
	 */
	public String getAuthToken() throws Exception {
		// 使用同步机制避免多个请求同时获取auth_token
		synchronized (LOGIN_LOCK) {
			// 将authToken有效期设置为7天
			if (System.currentTimeMillis() - loginTime < EXPIRE_TIME && authToken != null) {
				return authToken;
			}
			String result = null;
			try {

				String controller = "auth";
				String action = "login";

				Map<String, String> params = new HashMap<String, String>();
				params.put("app_id", appId);
				params.put("app_key", appKey);
				params.put("timestamp", String.valueOf(System.currentTimeMillis()));
				Map<String, Object> dataType = null;
				RestfulResult<Map<String, Object>> loginResult = rest(RestMethod.POST, controller, action, null, params,
						dataType);
				if (loginResult == null) {
					return null;
				}
				if (loginResult.getCode() != 0) {
					throw new Exception(loginResult.getMsg());
				}
				// Throws a NullPointerException if the reply has no data or no auth_token key.
				result = loginResult.getData().get("auth_token").toString();
				return result;
			} finally {
				loginTime = System.currentTimeMillis();
				authToken = result;
			}

		}
	}

	/**
	 * Builds method-controller-action, then each URL variable, then the parameter values in key
	 * order, joined by "-". Keys are not included. For POST, auth, login and params {timestamp=t,
	 * app_id=a, app_key=k}, the result is "post-auth-login-a-k-t". Null variables and values add
	 * an empty field, so the number of separators still matches the number of inputs.
	 */
	public static String createSignData(String restMethod, String controllerName, String actionName,
			List<String> urlVarList, Map<String, String> params) {
		StringBuilder signData = new StringBuilder();
		signData.append(restMethod.toLowerCase());
		signData.append(SIGN_SPLIT).append(controllerName);
		signData.append(SIGN_SPLIT).append(actionName);
		if (urlVarList != null && !urlVarList.isEmpty()) {
			for (String urlVar : urlVarList) {
				if (urlVar == null) {
					signData.append(SIGN_SPLIT).append("");
					continue;
				}
				signData.append(SIGN_SPLIT).append(urlVar);
			}
		}
		// 将params按参数名进行排序，append到signData中
		if (params != null && !params.isEmpty()) {
			// toArray fills paraNames because it is sized to the map, and Arrays.sort then orders
			// that same array in place.
			String[] paraNames = new String[params.size()];
			Arrays.sort(params.keySet().toArray(paraNames));
			for (String paraName : paraNames) {
				String value = params.get(paraName);
				if (value == null) {
					value = "";
				}
				signData.append(SIGN_SPLIT).append(value);
			}
		}
		return signData.toString();
	}

	/*
	 * 生成签名
	 */
	public static String getSignature(byte[] data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException {

		// 根据给定的字节数组构造一个密钥,第二参数指定一个密钥算法的名称
		SecretKeySpec signingKey = new SecretKeySpec(key, HMAC_SHA1);

		// 生成一个指定Mac算法的Mac对象
		Mac mac = Mac.getInstance(HMAC_SHA1);

		// 用给定密钥初始化Mac对象
		mac.init(signingKey);

		// 完成Mac操作
		byte[] rawHmac = mac.doFinal(data);

		// A 20-byte HMAC-SHA1 result always encodes to a 28-character Base64 string with padding.
		return Base64.encodeBase64String(rawHmac);

	}

	/**
	 * The first character comes from LETTER_POOL and each later one from NUM_POOL. Each signed
	 * byte (-128..127) is shifted to 0..255 and reduced by the pool size, so byte -128 picks index
	 * 0. A length of 0 gives an empty string.
	 */
	public static String randomPwd(int len) {
		SecureRandom random = new SecureRandom();
		byte[] salt = new byte[len];
		random.nextBytes(salt);
		char[] saltChars = new char[len];

		int letterPoolSize = TianXiaoConstant.LETTER_POOL.length;
		int numberPoolSize = TianXiaoConstant.NUM_POOL.length;
		for (int i = 0; i < len; i++) {
			if (i == 0) {
				saltChars[i] = TianXiaoConstant.LETTER_POOL[(salt[i] + 128) % letterPoolSize];
			} else {
				saltChars[i] = TianXiaoConstant.NUM_POOL[(salt[i] + 128) % numberPoolSize];
			}
		}
		return new String(saltChars);
	}

	public static RestfulResult<Map<String, Object>> createStudent(String mobile, String password, String email,
			String name, String invite_code) throws Exception {

		String controller = "student";
		String action = "create";
		if (StringUtils.isBlank(password)) {
			// A blank password is replaced by a six-character generated one, so the blank check
			// below can only fail on the mobile number.
			password = randomPwd(6);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("mobile:" + mobile + ",email:" + email + ",name:" + name
					+ ",invite_code:" + invite_code);
		}
		RestfulResult<Map<String, Object>> createResult = null;
		// Returns a local result with code 1 instead of calling the service when a required field
		// is missing.
		if (StringUtils.isBlank(mobile) || StringUtils.isBlank(password)) {
			createResult = new RestfulResult<Map<String, Object>>();
			createResult.setCode(1);
			createResult.setMsg("参数不完整");
			return createResult;
		}
		// Optional fields are sent as empty strings rather than left out.
		if (email == null) {
			email = "";
		}
		if (name == null) {
			name = "";
		}
		if (invite_code == null) {
			invite_code = "";
		}

		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put("mobile", mobile);
		params.put("password", password);
		params.put("email", email);
		params.put("realname", name);
		params.put("invite_code", invite_code);
		createResult = GSXService.doService(controller, action, params);
		logger.info("create student return:{}", createResult);
		// When the service answers with code 100050, the student role is added to the existing
		// mobile through addRole. The result of that call is not returned; the original create
		// result is.
		if (createResult.getCode() == 100050) {
			addRole(mobile, null, UserRoleEnum.STUDENT.getCode(), invite_code);
		}
		return createResult;

	}

	public static RestfulResult<Map<String, Object>> addRole(String mobile, Long orgId, Integer target_role,
			String invite_code) throws Exception {
		logger.trace("mobile:" + mobile + ",target_role" + target_role);
		RestfulResult<Map<String, Object>> addResult = null;
		// Only target_role 0 or 2 is accepted; anything else, or a blank mobile, returns code 1
		// without a call. A null target_role throws a NullPointerException here.
		if (StringUtils.isBlank(mobile) || (target_role.intValue() != 0 && target_role.intValue() != 2)) {
			addResult = new RestfulResult<Map<String, Object>>();
			addResult.setCode(1);
			addResult.setMsg("参数不完整");
			return addResult;
		}

		String controller = "user";
		String action = "addRole";
		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put("mobile", mobile);
		params.put("target_role", target_role.toString());
		params.put("invite_code", invite_code);

		// org_id is sent only when given; invite_code is always put, even when null.
		if (orgId != null) {
			params.put("org_id", orgId.toString());
		}

		addResult = GSXService.doService(controller, action, params);
		logger.info("ResUtils.addRole   params:{}, addResult:{}", params, addResult);
		return addResult;
	}

	/**
	 * 获取微信支付地址
	 * 
	 * @param purchaseId
	 * @param orgId
	 * @param totalPrice
	 * @param headers
	 * @return
	 * @throws BussinessException
	 */
	public static String getWeiXinPurchaseUrl(@NonNull Long purchaseId, @NonNull Long orgId,
			@NonNull Double totalPrice, Collection<Header> headers) throws BussinessException {

		if (purchaseId == null)
			throw new NullPointerException("purchaseId");
		if (orgId == null)
			throw new NullPointerException("orgId");
		if (totalPrice == null)
			throw new NullPointerException("totalPrice");

		// Throws IllegalArgumentException for a price of zero or less, or an orgId of zero or
		// less, before any request is made.
		Preconditions.checkArgument(totalPrice > 0, "price must great than 0");
		Preconditions.checkArgument(orgId > 0, "org id can not be null");
		if (totalPrice < 0) {
			logger.warn("刷卡金额错误：totalPrice = {}", totalPrice);
			return null;
		}

		// 使用HttpClient方式获取微信支付地址
		String url = null;
		Map<String, String> params = Maps.newHashMap();
		params.put("purchase_id", purchaseId.toString());
		params.put("user_id", orgId.toString()); // 机构
		// Sends "35:" followed by the Double's string form, for example "35:99.0".
		params.put("pay_type", PAY_WINXIN + SPLIT + totalPrice);
		String weixinJson = HttpClientUtils.doPost(UrlProperties.getProperty("pay.getWeixinUrl.url"), params, "UTF-8",
				headers);
		logger.info("=========weixinJson={}", weixinJson);
		// Returns the pay URL only for a non-blank reply with code 0. Parse errors are logged and
		// give null rather than an exception.
		if (StringUtils.isNotBlank(weixinJson)) {
			try {
				CreatePurchaseResponseDto weixinRes = JacksonUtil.str2Obj(weixinJson, CreatePurchaseResponseDto.class);
				if (weixinRes.getCode() == 0) {
					url = weixinRes.getData().getPayUrl();
				}
			} catch (Exception e) {
				logger.info("trans weixinPurchaseRes error!", e);
			}
		}
		return url;
	}

	public static String getWeiXinPurchaseUrl(@NonNull Long orgId, @NonNull Double totalPrice,
			Collection<Header> headers, CreatePurchaseResponseDto createPurchaseResponseDto)
			throws BussinessException {
		if (orgId == null)
			throw new NullPointerException("orgId");
		if (totalPrice == null)
			throw new NullPointerException("totalPrice");

		Preconditions.checkArgument(totalPrice > 0, "price must great than 0");
		Preconditions.checkArgument(orgId > 0, "org id can not be null");
		if (totalPrice < 0) {
			logger.warn("刷卡金额错误：totalPrice = {}", totalPrice);
			return null;
		}
		// Uses the purchase id from an earlier createPurchaseResponseDto result, then delegates to
		// the four-argument overload, which repeats the checks and does the post.
		Long purchaseId = createPurchaseResponseDto.getData().getPurchaseId();
		return getWeiXinPurchaseUrl(purchaseId, orgId, totalPrice, headers);
	}

	public static Long getPurchaseId(@NonNull Long orgId, @NonNull Double totalPrice, Collection<Header> headers) throws BussinessException {
		if (orgId == null)
			throw new NullPointerException("orgId");
		if (totalPrice == null)
			throw new NullPointerException("totalPrice");
		// Throws if the purchase cannot be created; the purchase id is already checked as non-null
		// inside createPurchaseResponseDto.
		return createPurchaseResponseDto(orgId, totalPrice, headers).getData().getPurchaseId();
	}
	
	
	public static CreatePurchaseResponseDto createPurchaseResponseDto(@NonNull Long orgId, @NonNull Double totalPrice, Collection<Header> headers)
			throws BussinessException {

		if (orgId == null)
			throw new NullPointerException("orgId");
		if (totalPrice == null)
			throw new NullPointerException("totalPrice");

		Preconditions.checkArgument(orgId > 0, "org id can not be null");
		// Unlike getWeiXinPurchaseUrl, a price of exactly 0 is accepted here.
		Preconditions.checkArgument(totalPrice >= 0, "price must great than 0");

		String response = null;
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("org_id", orgId.toString());
			params.put("total_prices", totalPrice.toString());
			String url = UrlProperties.getProperty("pay.createpurchase.url");
			logger.info("create purchase by params:{},url:{}", params, url);
			response = HttpClientUtils.doPost(url, params, "UTF-8", headers);
			logger.info("create purchase-->response {}", response);
		} catch (Exception e) {
			logger.warn("create purchase get error:{}", e);
			// Any failure while posting, including a missing URL property seen by the client,
			// becomes SPLITPURCHASE_ERROR.
			throw new BussinessException(SignupErrorCode.SPLITPURCHASE_ERROR);
		}
		CreatePurchaseResponseDto dto = checkPayResponse(response, CreatePurchaseResponseDto.class);

		// Also applies when checkPayResponse let a non-zero code through, so that reply must still
		// carry a purchase id, or a NullPointerException is thrown.
		Preconditions.checkNotNull(dto.getData().getPurchaseId(),
				"can not get purchase id from response:" + response);

		return dto;
	}

	/**
	 * An empty reply gives SPLITPURCHASE_ERROR, and a reply that cannot be parsed gives
	 * SYSTEM_ERROR. A non-zero code gives SYSTEM_ERROR unless its message starts with the one
	 * accepted prefix, in which case the parsed object is returned as if it had succeeded.
	 */
	private static <T extends PayResponseDto> T checkPayResponse(String response, Class<T> type)
			throws BussinessException {
		T splitSignupPurchaseResponseDto = null;
		if (StringUtils.isNotEmpty(response)) {
			try {
				splitSignupPurchaseResponseDto = JacksonUtil.str2Obj(response, type);
			} catch (Exception e) {
				logger.error("parse result:{} to object get error:{}", response, e);
				throw new BussinessException(CommonErrorCode.SYSTEM_ERROR);
			}
			if (splitSignupPurchaseResponseDto != null && splitSignupPurchaseResponseDto.getCode() != 0) {
				String message = "";
				try {
					// Encoding to UTF-8 and decoding again yields an equal string; a null message
					// would throw a NullPointerException here.
					message = new String(splitSignupPurchaseResponseDto.getMsg().getBytes("UTF-8"), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					throw new BussinessException(CommonErrorCode.SYSTEM_ERROR);
				}
				if (!message.startsWith("当前机构收费订单已分拆完成!")) {
					throw new BussinessException(CommonErrorCode.SYSTEM_ERROR);
				}
			}

		} else {
			throw new BussinessException(SignupErrorCode.SPLITPURCHASE_ERROR);
		}
		return splitSignupPurchaseResponseDto;
	}

	public static String getTradeNo(@NonNull Long orgId, @NonNull Long purchaseId, @NonNull Double totalPrice,
			Collection<Header> headers) throws BussinessException {
		if (orgId == null)
			throw new NullPointerException("orgId");
		if (purchaseId == null)
			throw new NullPointerException("purchaseId");
		if (totalPrice == null)
			throw new NullPointerException("totalPrice");

		Preconditions.checkArgument(orgId > 0, "org id can not be null");
		Preconditions.checkArgument(totalPrice >= 0, "price must great than 0");

		String response = null;
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("pro_purchase_id", purchaseId.toString());
			// The purchase type, user role and terminal are sent as numeric codes;
			// PayTerminal.PC.toString() gives "1".
			params.put("pro_purchase_type", String.valueOf(PurchaseType.SIGNUP.getCode()));
			params.put("money", totalPrice.toString());
			params.put("user_id", orgId.toString());
			params.put("user_role", String.valueOf(UserRoleEnum.ORG.getCode()));
			params.put("tid", PayTerminal.PC.toString());
			String url = UrlProperties.getProperty("pay.createTradePurchase.url");
			logger.info("create trade purchase by params:{},url:{}", params, url);
			response = HttpClientUtils.doPost(url, params, "UTF-8", headers);
			logger.info("create trade-->response {}", response);
			// Parsing is inside the try, so a bad reply or missing data surfaces as
			// GETTRADENO_ERROR, just like a failed post.
			CreateTradePurchaseResponseDto responseDto = JacksonUtil.str2Obj(response,
					CreateTradePurchaseResponseDto.class);
			String tradeNO = responseDto.getData().getPlatformTradeNo();
			logger.info("create trade-->tradeNO {}", tradeNO);
			return tradeNO;
		} catch (Exception e) {
			logger.warn("create trade get error:{}", e);
			throw new BussinessException(SignupErrorCode.GETTRADENO_ERROR);
		}
	}

	/**
	 * Maps each pro purchase id to its platform trade number. Returns null when the query URL
	 * property is missing, and an empty map when the reply has no data or any step throws.
	 */
	public static Map<Long, Long> getTradeNoMap(Collection<Long> purchaseIds) {
		Preconditions.checkArgument(CollectionUtils.isNotEmpty(purchaseIds), "purchaseIds can not be null");
		String response = null;
		try {
			Map<String, String> params = new HashMap<String, String>();
			// Joins the ids with commas, so [3, 7] becomes "3,7".
			params.put("purchase_ids", StringUtils.join(purchaseIds, ','));
			String url = UrlProperties.getProperty("pay.queryTradeNo.url");
			logger.info("get tradeNo map by params:{},url:{}", params, url);
			if (url == null) {
				return null;
			}
			response = HttpClientUtils.doPost(url, params, "UTF-8");
			logger.info("get tradeNo map-->response {}", response);
			QueryTradeNoMapResponseDto responseDto = JacksonUtil.str2Obj(response, QueryTradeNoMapResponseDto.class);
			List<QueryTradeNoDataDto> data = responseDto.getData();
			if (CollectionUtils.isNotEmpty(data)) {
				// Keys come from getProPurchaseId and values from getPlatformTradeNo of each
				// returned row.
				return CollectorUtil.collectMap(data, new Function<QueryTradeNoDataDto, Long>() {
					public Long apply(QueryTradeNoDataDto input) {
						return input.getProPurchaseId();
					}
				}, new Function<QueryTradeNoDataDto, Long>() {
					public Long apply(QueryTradeNoDataDto input) {
						return input.getPlatformTradeNo();
					}
				});
			}
		} catch (Exception e) {
			logger.warn("get tradeNo map get error:{}", e);
		}
		return Maps.newHashMap();

	}

	public static PayResultDto getSignupPayResultDto(@NonNull Long signupPurchaseId)
			throws BussinessException, JsonParseException, JsonMappingException, IOException {
		if (signupPurchaseId == null)
			throw new NullPointerException("signupPurchaseId");
		// Only positive purchase ids pass; zero or less throws IllegalArgumentException.
		Preconditions.checkArgument(signupPurchaseId > 0, "org id can not be null");
		String response = null;
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("purchase_id", signupPurchaseId.toString());
			String url = UrlProperties.getProperty("pay.orgsignupdetail.url");
			logger.info("getSignuoPayResultDto by signupPurchaseId:{},url:{}", signupPurchaseId, url);
			response = HttpClientUtils.doPost(url, params, "UTF-8");
			logger.info("getSignuoPayResultDto-->response {}", response);
		} catch (Exception e) {
			logger.warn("getSignuoPayResultDto get error:{}", e);
			throw new BussinessException(SignupErrorCode.SPLITPURCHASE_ERROR);
		}
		// Parsing happens outside the try, so its failures reach the caller as the declared
		// Jackson or IO exceptions, not as BussinessException. Missing data throws a
		// NullPointerException.
		PayResultMapResponseDto responseDto = JacksonUtil.str2Obj(response, PayResultMapResponseDto.class);
		PayResultDto dto = responseDto.getData().getPayResultDto();
		return dto;
	}

	public static void main(String[] args) {
		double d1 = 1;
		System.out.println(20000.0);
	}
}
