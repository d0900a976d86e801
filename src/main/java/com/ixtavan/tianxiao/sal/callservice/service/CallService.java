/*
 * Declares the call operations that implementations provide: placing a call, starting and
 * cancelling a bidirectional call, handling a callback record request, and listing call records
 * page by page, along with constants that every implementation shares.
 */
package com.ixtavan.tianxiao.sal.callservice.service;

import com.ixtavan.tianxiao.sal.callservice.dto.BidirectionalCallResponse;
import com.ixtavan.tianxiao.sal.callservice.dto.CallRecordDto;
import com.ixtavan.tianxiao.sal.callservice.dto.CallbackRecordRequest;
import com.ixtavan.tianxiao.sal.callservice.dto.MakeCallDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;

public interface CallService {

    /**
     * Interface fields are implicitly public static final, shared by every implementation.
     */
    Long ANONYMOUS_USER_ID = -9999L;
    String CALLSERVICE_VALIDATE_KEY = "CALLSERVICE_VALIDATE_KEY_PLACEHOLDER";

    /**
     * 2 * 60 * 1000 evaluates to 120000; the int result is what callers receive.
     */
    int DEFAULT_HOLDING_SEC = 2 * 60 * 1000;

    boolean callParty(MakeCallDto request);

    BidirectionalCallResponse bidirectionalCall(MakeCallDto request);

    String bidirectionalCallRecord(CallbackRecordRequest request);

    void cancelBidirectionalCall(String callId);

    /**
     * The filters are boxed Integer values, so callers may pass null; how null is treated is left
     * to each implementation.
     */
    List<CallRecordDto> listCallRecord(Integer cascadeId, Integer userId, Integer userType, PageDto pageDto);

}
