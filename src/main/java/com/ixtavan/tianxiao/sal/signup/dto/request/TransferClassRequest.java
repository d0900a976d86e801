/*
 * Adds transfer-class fields to the course-info fill request; init stamps it as a transfer order
 * of fronted signup type, and validate rejects positive total price alongside positive refund.
 */
package com.ixtavan.tianxiao.sal.signup.dto.request;

import com.ixtavan.tianxiao.dal.signup.constant.SignupType;
import com.ixtavan.tianxiao.dal.signup.constant.TransferClassOrder;
import com.ixtavan.tianxiao.enums.SignupErrorCode;
import com.google.common.base.Preconditions;

import java.util.List;

import lombok.Data;

@Data
public class TransferClassRequest extends FillCourseInfoRequestDto
{

    private Long classId;

    private Integer needQuitClass;

    private String transferLessonsStr;

    private List<TransferLessonInfoDto> transferLessons;

    /**
     * 总价和转班退款金额不能同时大于0
     */
    public void validate()
    {
        // Throws IllegalArgumentException; e.g. price 100 with refund 50 fails, price 0 with
        // refund 50 passes.
        Preconditions.checkArgument(!(this.getTotalPrice() > 0.0 && this.getTransferRefundMoney() > 0.0), SignupErrorCode.TRANSFER_CLASS_ERROR);
    }

    public void init()
    {
        this.setTransferClassOrder(TransferClassOrder.TRANSFER_ORDER.getCode());
        this.setSignupType(SignupType.FRONTED.getCode());
    }
}
