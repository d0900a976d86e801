package com.ixtavan.tianxiao.util;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * SMS verify codes kept in Redis under keyPrefix + mobile (through the program's redisTemplate).
 */
public class VerifyCodeUtil {

    private static StringRedisTemplate redis() {
        return (StringRedisTemplate) ServiceLocator.getBean("redisTemplate");
    }

    /**
     * Whether code is the code kept for the mobile; ignoreCase compares without regard to case.
     */
    public static boolean valid(boolean ignoreCase, String mobile, String code, String keyPrefix) {
        if (StringUtils.isBlank(mobile) || StringUtils.isBlank(code)) {
            return false;
        }
        String kept = redis().opsForValue().get(keyPrefix + mobile);
        return ignoreCase ? code.equalsIgnoreCase(kept) : code.equals(kept);
    }

    /**
     * Removes the mobile's code once it has been used (only when it is the given code).
     */
    public static void delete(boolean ignoreCase, String mobile, String code, String keyPrefix) {
        if (valid(ignoreCase, mobile, code, keyPrefix)) {
            redis().delete(keyPrefix + mobile);
        }
    }
}
