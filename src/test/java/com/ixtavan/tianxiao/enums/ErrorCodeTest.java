/*
 * Tests how an error code becomes one combined integer, travels in web responses and exceptions,
 * and is found again from its raw code.
 */
package com.ixtavan.tianxiao.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ixtavan.tianxiao.dto.WebResponse;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.util.ErrorCodeUtil;
import com.ixtavan.tianxiao.util.WebResponseHelper;

import org.junit.jupiter.api.Test;

class ErrorCodeTest {

    @Test
    void universeCodeJoinsSideSubsystemPlatformAndCode() {
        // The error side sits above 10,000,000 in the combined code.
        int side = ErrorSide.SERVER.getErrorSideCode() * 10000000;
        // BUSINESS_ERROR adds only its code 800, so its subsystem and platform parts are zero.
        assertEquals(side + 800, ErrorCodeUtil.getUniverseErrorCode(CommonErrorCode.BUSINESS_ERROR));
        // Subsystem 2 × 100,000, plus the PC platform code × 10,000, plus 501.
        assertEquals(side + 2 * 100000 + Platform.PC.getPlatformCode() * 10000 + 501,
            ErrorCodeUtil.getUniverseErrorCode(CommonErrorCode.NO_LOGIN_ONLINE_ORG));
    }

    @Test
    void errorResponseAndExceptionCarryTheCode() {
        WebResponse<?> response = WebResponseHelper.error(CommonErrorCode.PARAM_ERROR);
        assertEquals(ErrorCodeUtil.getUniverseErrorCode(CommonErrorCode.PARAM_ERROR), response.getCode());
        // The message is expected to be the entry's own text, unchanged.
        assertEquals("请求参数不合法", response.getMsg());
        BussinessException e = new BussinessException(CommonErrorCode.NOT_FOUND, "no such org");
        assertSame(CommonErrorCode.NOT_FOUND, e.getErrorCode());
        assertEquals("no such org", e.getMessage());
    }

    @Test
    void fromCodeFindsTheEntryOrUnknown() {
        // Called on any entry, 404 resolves to NOT_FOUND and an unmatched code to UNKNOW.
        assertSame(CommonErrorCode.NOT_FOUND, CommonErrorCode.UNKNOW.fromCode(404));
        assertSame(CommonErrorCode.UNKNOW, CommonErrorCode.UNKNOW.fromCode(12345));
    }
}
