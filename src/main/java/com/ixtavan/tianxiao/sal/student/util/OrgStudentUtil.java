package com.ixtavan.tianxiao.sal.student.util;

import com.ixtavan.tianxiao.dto.RestfulResult;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.push.constant.Config;
import com.ixtavan.tianxiao.sal.push.utils.RestUtil;
import com.ixtavan.tianxiao.util.rest.RestUtils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Student accounts on the main site (063's RestUtil, push.properties push.service_url).
 */
public final class OrgStudentUtil {

    private static final Logger log = LoggerFactory.getLogger(OrgStudentUtil.class);

    private OrgStudentUtil() {
    }

    /**
     * A new main-site user for a student named name (POST user/create), as "id" (user id) and "number" (user
     * number). Fails with IO_ERROR when the main site can't be reached, with BUSINESS_ERROR and its message when
     * it refuses.
     */
    public static Map<String, Long> getUserIdAndNumber(String name) {
        RestfulResult<Object> result;
        Map<String, String> args = new HashMap<>();
        args.put("name", name);
        args.put("app_id", Config.APP_ID);
        args.put("timestamp", String.valueOf(System.currentTimeMillis()));
        try {
            args.put("auth_token", RestUtil.getInstance().getAuthToken());
            result = RestUtil.getInstance().rest(RestUtils.RestMethod.POST, "user", "create", null, args, null);
        } catch (Exception e) {
            log.warn("create user failed, args:{}", args, e);
            throw new BussinessException(CommonErrorCode.IO_ERROR, "调用主站接口创建用户失败");
        }
        log.info("create user, args:{}, ret:{}", args, result);
        if (result == null || result.getCode() != 0 || !(result.getData() instanceof Map)) {
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, result == null ? "主站无返回" : result.getMsg());
        }
        Map<?, ?> data = (Map<?, ?>) result.getData();
        Map<String, Long> user = new HashMap<>();
        user.put("id", ((Number) data.get("user_id")).longValue());
        user.put("number", ((Number) data.get("number")).longValue());
        return user;
    }
}
