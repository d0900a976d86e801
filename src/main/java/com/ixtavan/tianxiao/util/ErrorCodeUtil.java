package com.ixtavan.tianxiao.util;

import com.ixtavan.tianxiao.dto.UniverseErrorCode;

/**
 * Builds the universe error code: side (1 digit), subsystem (2 digits), platform (1 digit) and the
 * subsystem's own code (4 digits). For example SERVER, SIGNUP, UNKNOW, 1001 gives 20301001.
 */
public class ErrorCodeUtil {

    private ErrorCodeUtil() {
    }

    public static int getUniverseErrorCode(UniverseErrorCode errorCode) {
        return errorCode.getErrorSide().getErrorSideCode() * 10000000
                + errorCode.getSystem().getSubsystemCode() * 100000
                + errorCode.getPlatform().getPlatformCode() * 10000
                + errorCode.getSubsystemErrorCode();
    }
}
