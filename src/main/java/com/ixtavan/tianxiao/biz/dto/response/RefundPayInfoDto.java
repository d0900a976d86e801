/*
 * Holds one payment and its refund for a response: the amount, method text and time of each, plus
 * the refund method's numeric code.
 */
package com.ixtavan.tianxiao.biz.dto.response;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;

import java.util.Date;

/**
 * Lombok generates accessors, equals and hashCode from these fields only.
 */
@Data
public class RefundPayInfoDto extends BaseDto {

    //转班类型，默认为0
    private Integer transferType = 0;

    /**
     * 交费金额
     */
    private Double payMoney;

    /**
     * 付款方式
     */
    private String payTypeStr;

    /**
     * 付款时间
     */
    private Date payTime;

    /**
     * 退款金额
     */
    private Double refundMoney;

    /**
     * 退款方式
     */
    private Integer refundType;

    /**
     * 退款方式
     */
    private String refundTypeStr;

    /**
     * 退款时间
     */
    private Date refundTime;
}
