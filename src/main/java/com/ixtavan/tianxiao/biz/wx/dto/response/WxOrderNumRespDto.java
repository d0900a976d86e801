/*
 * Holds order counts: not paid, paid and an overall order count, with Lombok equality and
 * toString. The counts are boxed Integers, so any count that is never set stays null rather than
 * zero, and callers must check before unboxing.
 */
package com.ixtavan.tianxiao.biz.wx.dto.response;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * <p>
 * 订单类型对应的数量Dto
 *
 */
@EqualsAndHashCode
@ToString
public class WxOrderNumRespDto {

    private Integer notPaidNum;

    private Integer paidNum;

    private Integer orderNum;

    public Integer getNotPaidNum() {
        return notPaidNum;
    }

    public Integer getPaidNum() {
        return paidNum;
    }

    public Integer getOrderNum() {
        return orderNum;
    }

    public void setNotPaidNum(Integer notPaidNum) {
        this.notPaidNum = notPaidNum;
    }

    public void setPaidNum(Integer paidNum) {
        this.paidNum = paidNum;
    }

    public void setOrderNum(Integer orderNum) {
        this.orderNum = orderNum;
    }

}
