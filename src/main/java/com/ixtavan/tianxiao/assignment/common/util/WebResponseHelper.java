/*
 * Builds WebResponse envelopes for controllers. The success variants wrap optional data, and the
 * error variants carry a UniverseErrorCode, CommonErrorCode.UNKNOW by default, with an optional
 * message.
 */
package com.ixtavan.tianxiao.assignment.common.util;

import com.ixtavan.tianxiao.assignment.common.errorcode.CommonErrorCode;
import com.ixtavan.tianxiao.assignment.common.errorcode.UniverseErrorCode;
import com.ixtavan.tianxiao.assignment.common.response.WebResponse;

import java.util.HashMap;
import java.util.Map;

public class WebResponseHelper {

    public static <T> WebResponse<T> success() {
        return new WebResponse<T>();
    }

    public static <T> WebResponse<T> success(T data) {
        return new WebResponse<T>(data);
    }

    public static <T> WebResponse<T> error() {
        return new WebResponse<T>(CommonErrorCode.UNKNOW);
    }

    public static <T> WebResponse<T> error(UniverseErrorCode errorCode) {
        return new WebResponse<T>(errorCode);
    }

    public static <T> WebResponse<T> error(UniverseErrorCode errorCode, String msg) {
        return new WebResponse<T>(errorCode, msg);
    }
    
    /**
     * Unlike success(), the data is an empty map rather than no data at all.
     */
    public static WebResponse<?> successData() {
        Map<String, Object> map = new HashMap<String, Object>();
        return new WebResponse<Object>(map);
    }
}
