/*
 * Detail view of a class transfer for one signup purchase: student contact data, course info for
 * the outgoing and incoming sides, and refund payment info.
 */
package com.ixtavan.tianxiao.biz.dto.response;

import com.ixtavan.tianxiao.dto.BaseDto;
import com.ixtavan.tianxiao.sal.signup.dto.response.TransferCourseInfoDto;

import lombok.Data;

@Data
public class TransferClassDetailResponse extends BaseDto {
    private Long signupPurchaseId;
    private String studentName;
    private String studentMobile;
    private TransferCourseInfoDto transferOutCourseInfo;
    private TransferCourseInfoDto transferInCourseInfo;
    private RefundPayInfoDto refundPayInfo;
}
