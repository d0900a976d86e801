/*
 * Resolves who is making a web request and hands that identity back as a BaseLoginUser.
 * initCurrentApiUser reads a token from the query string or a cookie, loads the cached JSON user,
 * and stores it in the shared thread-local currentUser. getCurrentUser then converts that stored
 * value, so it finds a user only if initCurrentApiUser or setCurrentUser ran earlier on the same
 * thread or a parent thread. Other paths build the user from the PC context's org id or from a
 * decoded sms token. The remaining predicates let callers decide whether a request or handler
 * skips login.
 */
package com.ixtavan.tianxiao.assignment.common.util;

import com.ixtavan.doorgod.service.CacheClient;
import com.ixtavan.tianxiao.assignment.common.annotation.LoginNeedless;
import com.ixtavan.tianxiao.assignment.common.constants.ClientBaseInfo;
import com.ixtavan.tianxiao.assignment.common.constants.TianXiaoConstant;
import com.ixtavan.tianxiao.assignment.common.enums.ClientType;
import com.ixtavan.tianxiao.assignment.common.model.BaseLoginUser;
import com.ixtavan.tianxiao.assignment.common.util.http.CookieWrapper;
import com.ixtavan.tianxiao.assignment.common.util.sms.SmsTokenUtil;
import com.ixtavan.tianxiao.filter.TianxiaoPCContext;
import com.ixtavan.tianxiao.util.json.JacksonUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.util.UrlPathHelper;

public class BaseLoginUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseLoginUtil.class);

    /**
     * Inheritable, so threads started while a request is handled see the same user; it holds null
     * until setCurrentUser is called.
     */
    public static final ThreadLocal<ClientBaseInfo> currentUser = new InheritableThreadLocal<ClientBaseInfo>();

    /**
     * Builds a user only when the PC context carries a positive org id, which then fills id,
     * clientId and orgId; otherwise it returns null.
     */
    public static BaseLoginUser getOtherCurrentUser() {
        BaseLoginUser baseLoginUser = null;
        if (isTianxiaoCommonUser()) {
            baseLoginUser = new BaseLoginUser();
            baseLoginUser.setId(TianxiaoPCContext.getOrgIdLong());
            baseLoginUser.setClientId(TianxiaoPCContext.getOrgIdLong());
            baseLoginUser.setUserId(TianxiaoPCContext.getTXCascadeIdLongZeroFill());
            baseLoginUser.setOrgId(TianxiaoPCContext.getOrgIdLong());
        }
        if (isTianxiaoDingzhiUser()) {}
        LOGGER.info("BaseLoginUtil -> get currentUser is =={},{}", baseLoginUser, TianxiaoPCContext.getOrgId());

        return baseLoginUser;
    }

    /**
     * The query parameter takes priority over the header. Any exception thrown while decoding
     * yields null rather than propagating, and orgId is left unset on this path.
     */
    public static BaseLoginUser getCurrentUserFromToken(HttpServletRequest httpRequest) {
        String smsTokenStr = httpRequest.getParameter("smsToken");
        if (StringUtils.isEmpty(smsTokenStr)) {
            smsTokenStr = httpRequest.getHeader("smsToken");
        }

        try {

            SmsTokenUtil.SmsToken smsToken = SmsTokenUtil.decodeToken(smsTokenStr);
            BaseLoginUser baseLoginUser = new BaseLoginUser();
            // The token's userId fills both id and userId, the same mapping
            // dooruserToAssignmentUser uses.
            baseLoginUser.setId(smsToken.getUserId());
            baseLoginUser.setClientId(smsToken.getClientId());
            baseLoginUser.setUserId(smsToken.getUserId());

            LOGGER.info("BaseLoginUtil -> get currentUser is =={}", baseLoginUser);
            return baseLoginUser;
        } catch (Exception e) {
            LOGGER.warn("sms Token is wrong");
            return null;
        }
    }

    public static void initCurrentApiUser(HttpServletRequest req, HttpServletResponse response, CacheClient cacheClient) {
        // 意在先在地址栏里面找token 没有的话，就在cookie中拿，如果拿到token了，就在cookie中加入一个
        String key = req.getParameter("token");
        if (StringUtils.isBlank(key)) {
            key = CookieWrapper.getCookieValue(req, "watchdog_front_ut");
        } else {
            // Writing the cookie whenever the parameter is present lets later requests without the
            // parameter reuse the same token for FRONT_SESSION_TIMEOUT.
            CookieWrapper.setCookie(response, "watchdog_front_ut", key, req.getServerName(),
                    TianXiaoConstant.FRONT_SESSION_TIMEOUT);
        }
        LOGGER.info("initCurrentApiUser");
        if (StringUtils.isNotBlank(key)) {
            // The cached value is read as the JSON form of ClientBaseInfo; on a cache miss the
            // thread-local is left as it was.
            Object user = cacheClient.get(key);// 缓存中的用户
            if (user != null) {
                try {
                    ClientBaseInfo clientBaseInfo = JacksonUtil.str2Obj(user.toString(), ClientBaseInfo.class);
                    // 放到ThreadLocal中
                    BaseLoginUtil.setCurrentUser(clientBaseInfo);
                    // Re-storing the same value with the timeout pushes the session expiry forward
                    // on each request. This runs only after parsing succeeded, so an entry that
                    // fails to parse is not extended.
                    cacheClient.set(key, user, TianXiaoConstant.FRONT_SESSION_TIMEOUT);
                } catch (Exception e) {
                    LOGGER.error("The user is not front system.");
                }
            }
        } else {
            LOGGER.info("[---------[can not get user from redis]-----------]");
        }

    }

    /**
     * Only the HW and EXAM client types have their own cookie name; for any other type the key is
     * returned untouched. With a blank key, the stored cookie is returned instead, e.g. an EXAM
     * user with no key gets the watchdog_front_ut_exam value. With a key present, the matching
     * cookie is written and the key is returned.
     */
    public static String setCurrentCookie(ClientBaseInfo user, String key, HttpServletRequest req, HttpServletResponse response) {
        String result = key;
        Integer clientType = user.getClientType();
        if (StringUtils.isBlank(key)) {
            if (clientType == ClientType.HW.getCode()) {
                result = CookieWrapper.getCookieValue(req, "watchdog_front_ut_hw");
            } else if (clientType == ClientType.EXAM.getCode()) {
                result = CookieWrapper.getCookieValue(req, "watchdog_front_ut_exam");
            }
        } else {
            if (clientType == ClientType.HW.getCode()) {
                CookieWrapper.setCookie(response, "watchdog_front_ut_hw", key, req.getServerName(),
                        TianXiaoConstant.FRONT_SESSION_TIMEOUT);
            } else if (clientType == ClientType.EXAM.getCode()) {
                CookieWrapper.setCookie(response, "watchdog_front_ut_exam", key, req.getServerName(),
                        TianXiaoConstant.FRONT_SESSION_TIMEOUT);
            }
        }
        return result;
    }

    public static void setCurrentUser(ClientBaseInfo user) {
        BaseLoginUtil.currentUser.set(user);
    }

    /**
     * Returns null when nothing was stored for this thread.
     */
    public static BaseLoginUser getCurrentUser() {
        ClientBaseInfo baseInfo = BaseLoginUtil.currentUser.get();
        return dooruserToAssignmentUser(baseInfo);
    }

    /**
     * dooruser转换成assignmentuser
     * 
     * @param clientBaseInfo
     * @return
     */
    private static BaseLoginUser dooruserToAssignmentUser(ClientBaseInfo clientBaseInfo) {
        // Null input gives null. The cached userId fills both id and userId, and the other fields
        // are copied one to one.
        if (clientBaseInfo == null) {
            return null;
        }
        BaseLoginUser baseLoginUser = new BaseLoginUser();
        baseLoginUser.setId(clientBaseInfo.getUserId());
        baseLoginUser.setClientId(clientBaseInfo.getClientId());
        baseLoginUser.setUserId(clientBaseInfo.getUserId());
        baseLoginUser.setOrgId(clientBaseInfo.getOrgId());
        baseLoginUser.setUserName(clientBaseInfo.getUserName());
        baseLoginUser.setSystemType(clientBaseInfo.getSystemType());
        baseLoginUser.setClientType(clientBaseInfo.getClientType());
        baseLoginUser.setUserRole(clientBaseInfo.getUserRole());
        return baseLoginUser;
    }


    /**
     * True only for a non-null org id above zero; null or 0 gives false.
     */
    public static boolean isTianxiaoCommonUser() {
        if (TianxiaoPCContext.getOrgId() != null && TianxiaoPCContext.getOrgId() > 0) {
            return true;
        }
        return false;
    }

    public static boolean isTianxiaoDingzhiUser() {
        return false;
    }

    /**
     * Uses the same parameter-then-header lookup as getCurrentUserFromToken. It is true only when
     * a non-empty token decodes without throwing.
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
            LOGGER.info("BaseLoginUtil-->isFromSmsToken");
            SmsTokenUtil.decodeToken(smsTokenStr);
            return true;
        } catch (Exception e) {
            LOGGER.warn("sms Token is wrong");
            return false;
        }
    }

    /**
     * The path is taken relative to the application context, and any path ending in ".task", e.g.
     * "/job/sync.task", counts as not needing login.
     */
    public static boolean isNoNeedLogin(HttpServletRequest httpRequest) {
        String path = new UrlPathHelper().getPathWithinApplication(httpRequest);
        if (path != null && path.endsWith(".task")) {
            return true;
        }
        return false;
    }

    /**
     * Looks for LoginNeedless on the handler's class, then on its direct superclass only, then on
     * the method itself; one match is enough. Handlers that are not a HandlerMethod give false.
     */
    public static boolean hasLoginNeedless(Object handler) {
        if (!(handler instanceof HandlerMethod)) {
            return false;
        }

        HandlerMethod handlerMethod = (HandlerMethod) handler;
        Class<?> type = handlerMethod.getBeanType();
        LoginNeedless loginNeedless = type.getAnnotation(LoginNeedless.class);
        if (loginNeedless == null) {
            loginNeedless = type.getSuperclass().getAnnotation(LoginNeedless.class);
        }
        if (loginNeedless == null) {
            loginNeedless = handlerMethod.getMethodAnnotation(LoginNeedless.class);
        }
        return loginNeedless != null;
    }
}
