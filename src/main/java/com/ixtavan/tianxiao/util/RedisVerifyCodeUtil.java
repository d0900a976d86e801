/*
 * Declares an empty class with no fields or methods.
 */
package com.ixtavan.tianxiao.util;

public class RedisVerifyCodeUtil {
}
