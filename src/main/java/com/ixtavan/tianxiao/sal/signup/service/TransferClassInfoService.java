package com.ixtavan.tianxiao.sal.signup.service;

import com.ixtavan.tianxiao.sal.signup.dto.request.TransferClassRequest;
import com.ixtavan.tianxiao.sal.signup.dto.request.TransferLessonInfoDto;
import com.ixtavan.tianxiao.sal.signup.dto.response.OrgSingupInfoDto;
import com.ixtavan.tianxiao.sal.signup.dto.response.TransferClassListDto;
import com.ixtavan.tianxiao.sal.signup.dto.response.TransferRefundListDto;

import java.util.List;

/**
 * Class transfer records: one info row per transfer number and one record per moved lesson.
 */
public interface TransferClassInfoService {

    /** Saves a transfer out of the request's class into the new order, with a record per lesson. */
    void saveTransferInfo(TransferClassRequest transferClassRequest, OrgSingupInfoDto orgSingupInfoDto,
            List<TransferLessonInfoDto> transferLessonList);

    /** The transfers out of an order and class, one row per transfer number. */
    List<TransferClassListDto> listTransferInfo(Long orgId, Long outSignupPurchaseId, Long classId);

    /** The refund parts (in fen) of the transfers into an order. */
    List<TransferRefundListDto> listTransferRefund(Long inSignupPurchaseId);

    void updateReundType(Long transferClassNumber, Integer refundType);

    void cancelTransferClassByPurchase(Long inSignupPurchaseId);

    /** Marks the transfer into an order successful and quits or resyncs the old class. */
    void confirmTransferClass(Long inSignupPurchaseId);

    void cancelTransferClassByNumber(Long transferClassNumber);

    /** Paid lessons moved by successful transfers of the user in the class. */
    Integer transferLessonCount(Long userId, Long classId);
}
