/*
 * Finds the points sub-system's current user and keeps it on the request thread.
 * initCurrentApiUser takes a session key from the token parameter or the watchdog_front_ut cookie,
 * reads the user's JSON from the DoorGod cache, puts it in currentUser and renews the cache entry;
 * getCurrentUser reads it back later. getOtherCurrentUser and getCurrentUserFromToken build a user
 * from TianxiaoPCContext or an SMS token instead. The boolean checks tell whether a request may go
 * without a login.
 */
package com.ixtavan.tianxiao.points.common.utils;

import com.ixtavan.commons.lang.utils.JacksonUtil;
import com.ixtavan.doorgod.dto.Token;
import com.ixtavan.doorgod.sal.cache.service.CacheClient;
import com.ixtavan.doorgod.utils.CookieWrapper;
import com.ixtavan.doorgod.utils.EncryptUtils;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.filter.TianxiaoPCContext;
import com.ixtavan.tianxiao.points.common.annotation.LoginNeedless;
import com.ixtavan.tianxiao.points.common.constants.TianXiaoConstant;
import com.ixtavan.tianxiao.points.common.enums.errorcode.PointsErrorCode;
import com.ixtavan.tianxiao.points.common.exception.BusinessException;
import com.ixtavan.tianxiao.points.common.model.BaseLoginUser;
import com.ixtavan.tianxiao.points.common.model.ClientBaseInfo;
import com.ixtavan.tianxiao.points.common.sms.SmsTokenUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.method.HandlerMethod;

public class BaseLoginUtil {

    private static final Logger log                 = LoggerFactory.getLogger(BaseLoginUtil.class);

    /**
     * Inheritable, so a thread started from a request thread begins with that thread's user; the
     * value stays until setCurrentUser replaces it.
     */
    public final static ThreadLocal<BaseLoginUser>  currentUser        = new InheritableThreadLocal<>();


    /**
     * Filled only when TianxiaoPCContext holds a positive org id, which becomes id, clientId and
     * orgId, and a missing cascade id becomes user id 0; otherwise null is returned.
     */
    public static BaseLoginUser getOtherCurrentUser() {
    	
        BaseLoginUser baseLoginUser = null;
        if(isTianxiaoCommonUser()){
        	baseLoginUser = new BaseLoginUser();
        	baseLoginUser.setId(TianxiaoPCContext.getOrgId());
        	baseLoginUser.setClientId(TianxiaoPCContext.getOrgId());
        	baseLoginUser.setUserId(TianxiaoPCContext.getTXCascadeId() == null ?0:TianxiaoPCContext.getTXCascadeId());
        	baseLoginUser.setOrgId(TianxiaoPCContext.getOrgId());
        }else if(isTianxiaoDingzhiUser()){
            // todo 定制的话 补充
        }
        log.info("BaseLoginUtil -> get currentUser is =={},{}",baseLoginUser,
                TianxiaoPCContext.getOrgId());
        return baseLoginUser;
    }

    /**
     * Reads the smsToken parameter first, then the header. id and userId both take the token's
     * user id and orgId stays 0; no token or a bad one gives null.
     */
    public static BaseLoginUser getCurrentUserFromToken(HttpServletRequest httpRequest){
        String smsTokenStr = httpRequest.getParameter("smsToken");
        if (StringUtils.isEmpty(smsTokenStr)) {
            smsTokenStr = httpRequest.getHeader("smsToken");
        }

        try {
            SmsTokenUtil.SmsToken smsToken = SmsTokenUtil.decodeToken(smsTokenStr);
            BaseLoginUser baseLoginUser = new BaseLoginUser();
            baseLoginUser.setId(smsToken.getUserId());
            baseLoginUser.setClientId(smsToken.getClientId());
            baseLoginUser.setUserId(smsToken.getUserId());
            log.info("BaseLoginUtil -> get currentUser is =={}", baseLoginUser);
            return baseLoginUser;
        } catch (Exception e) {
            log.warn("sms Token is wrong");
        }
        return null;
    }


    /**
     * A token parameter wins and is also stored in the watchdog_front_ut cookie for one day, on
     * the domain of a dot plus the server name, e.g. .a.example.com.
     */
    public static void initCurrentApiUser(HttpServletRequest req, HttpServletResponse response, CacheClient cacheClient) throws JsonGenerationException, JsonMappingException, IOException {
        String key = req.getParameter("token");
        if (StringUtils.isBlank(key)) {
            key = CookieWrapper.getCookieValue(req, "watchdog_front_ut");
        } else {
        	String domain = "." + req.getServerName();
        	CookieWrapper.setCookie(response, "watchdog_front_ut", key, domain, TianXiaoConstant.FRONT_SESSION_TIMEOUT);
        }
        log.info("initCurrentApiUser uri:{}", req.getRequestURI());
        // No key throws NO_LOGIN; a key the cache misses returns without setting a user.
        if(StringUtils.isNotBlank(key)){
            Object user = cacheClient.get(key);
            log.info("initCurrentApiUser user:{}", user);
            if(user != null) {
            	// Unparsable JSON is only logged: the user is not set and the entry is not
            	// renewed.
            	try {
            		// 重置 session 时间
            		BaseLoginUser clientBaseInfo = JacksonUtil.str2Obj(user.toString(), BaseLoginUser.class);
                    setCurrentUser(clientBaseInfo);
                    // Writing the same value back restarts its one-day life.
                    cacheClient.set(key,      // key
                                    user,    // value
                                    TianXiaoConstant.FRONT_SESSION_TIMEOUT);
            	} catch(Exception e) {
            		log.error("The user is not front system.");
            	}
            }
        } else {  // 没有 token
        	 log.info("[---------[can not get user from redis]-----------]");
        	 throw new BusinessException(PointsErrorCode.NO_LOGIN, "用户未登录");
        }
    }

    static String getDomain(HttpServletRequest req) {
        // Alternatives are tried in order, so example.com.cn matches as example.com.
        String regex = "[0-9a-zA-Z]+((\\.com)|(\\.cn)|(\\.org)|(\\.net)|(\\.edu)|(\\.com.cn))";
        String host = req.getHeader("Host");
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(host);
        List<String> strList = new ArrayList<String>();
        while (m.find()) {
            strList.add(m.group());
        }
        // List.toString writes "[a, b]"; dropping the brackets joins several matches with ", ",
        // and no match leaves "", so "." is returned.
        String domain = strList.toString();
        domain = domain.substring(1, domain.length() - 1);
        return "." + domain;
    }

    public static String setCurrentCookie(ClientBaseInfo user,String key,HttpServletRequest req,  HttpServletResponse response){
        return key;
    }



    public static void setCurrentUser(BaseLoginUser user) {
        currentUser.set(user);
    }
    public static BaseLoginUser getCurrentUser(){
        return currentUser.get();
    }

    /**
     * Null or a non-positive org id counts as no org user.
     */
    public static boolean isTianxiaoCommonUser(){	//trancy rose mode
    	if(TianxiaoPCContext.getOrgId() != null && TianxiaoPCContext.getOrgId().intValue() > 0) {
    		return true;
    	}
    	return false;
    }

    public static boolean isTianxiaoDingzhiUser(){  //hulk mode
    	return false;
    }
    
    /**
     * Finds the token like getCurrentUserFromToken; true only when it decodes, and the decoded
     * result is dropped.
     */
    public static boolean isFromSmsToken(HttpServletRequest httpRequest) {

        String smsTokenStr = httpRequest.getParameter("smsToken");
        if (StringUtils.isEmpty(smsTokenStr)) {
            smsTokenStr = httpRequest.getHeader("smsToken");
        }

        if (StringUtils.isEmpty(smsTokenStr)) {
            return false;
        }

        try {
            log.info("BaseLoginUtil-->isFromSmsToken");
            SmsTokenUtil.decodeToken(smsTokenStr);

            return true;
        } catch (Exception e) {
            log.warn("sms Token is wrong");
        }

        return false;
    }

    /**
     * Suffix test on the URI, which leaves out the query string; the test is case-sensitive, so
     * /a.PNG gives false.
     */
    public static boolean isNoNeedLogin(HttpServletRequest httpRequest) {
        String path = httpRequest.getRequestURI();
        if (path.endsWith(".task") || path.endsWith(".html") || path.endsWith(".css") || path.endsWith(".js")
                || path.endsWith(".jpg") || path.endsWith(".png")) {
            return true;
        }

        return false;
    }
    
    public static boolean hasLoginNeedless(Object handler) {
    	if(handler instanceof HandlerMethod) {
    		HandlerMethod handlerMethod = (HandlerMethod)handler;
            Class<?> type = handlerMethod.getBeanType();
            LoginNeedless loginNeedless = type.getAnnotation(LoginNeedless.class);
            if (loginNeedless == null) {
                loginNeedless = type.getSuperclass().getAnnotation(LoginNeedless.class);
            }
            if (loginNeedless == null) {
                loginNeedless = handlerMethod.getMethodAnnotation(LoginNeedless.class);
            }
            if (loginNeedless != null) {
                return true;
            }
    	}
    	return false;
    }
    
    /**
     * Decodes the cookie with DoorGod's EncryptUtils and maps the JSON to a Token; a blank cookie
     * or any failure throws a BUSINESS_ERROR BusinessException.
     */
    public static Token getTokenFromCookie(HttpServletRequest request, String key) {
    	Token token = null;
        String cookieVal = CookieWrapper.getCookieValue(request, key);
        try {
            if(StringUtils.isNotBlank(cookieVal)){
                String encryptVal = EncryptUtils.strDecode(cookieVal);
                token = JacksonUtil.str2Obj(encryptVal, Token.class);
            }else {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "cookieVal is empty");
            }
        }catch(BusinessException e){
            log.error("cookieVal is empty, e:{}", e);
            throw e;
        }catch (Exception e){
            log.error("parse encrypt string failed, e:{}", ExceptionUtils.getStackTrace(e));
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "加密字符串解析失败, cookieVal:"+ cookieVal );
        }
        return token;
    }
    
}
