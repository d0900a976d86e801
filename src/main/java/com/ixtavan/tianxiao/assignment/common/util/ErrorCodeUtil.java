package com.ixtavan.tianxiao.assignment.common.util;

import com.ixtavan.tianxiao.assignment.common.errorcode.UniverseErrorCode;

/**
 * Builds the universe error code: side (1 digit), subsystem (2 digits), platform (1 digit) and the
 * subsystem's own code (4 digits).
 */
public class ErrorCodeUtil {

    public static int getUniverseErrorCode(UniverseErrorCode errorCode) {
        return errorCode.getErrorSide().getErrorSideCode() * 10000000
                + errorCode.getSystem().getSubsystemCode() * 100000
                + errorCode.getPlatform().getPlatformCode() * 10000
                + errorCode.getSubsystemErrorCode();
    }
}
