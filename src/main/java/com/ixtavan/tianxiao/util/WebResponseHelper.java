/*
 * Static factories that wrap WebResponse constructors: success with or without data, and error
 * with an error code and optionally a message.
 */
package com.ixtavan.tianxiao.util;

import com.ixtavan.tianxiao.dto.UniverseErrorCode;
import com.ixtavan.tianxiao.dto.WebResponse;

public class WebResponseHelper {

    private WebResponseHelper() {
    }

    /**
     * With no data, the no-argument WebResponse constructor sets up the response; the type
     * parameter only fits the caller's declared type.
     */
    public static <T> WebResponse<T> success() {
        return new WebResponse<T>();
    }

    public static <T> WebResponse<T> success(T data) {
        return new WebResponse<T>(data);
    }

    public static <T> WebResponse<T> error(UniverseErrorCode errorCode) {
        return new WebResponse<T>(errorCode);
    }

    public static <T> WebResponse<T> error(UniverseErrorCode errorCode, String msg) {
        return new WebResponse<T>(errorCode, msg);
    }
}
