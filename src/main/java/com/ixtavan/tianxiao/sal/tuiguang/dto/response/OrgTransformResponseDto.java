/*
 * Serializable, Lombok-generated holder for an organization's conversion counts across four
 * channels: purchases, submitted orders, phone calls and IM, each reported as last week, last
 * month and cumulative.
 */
package com.ixtavan.tianxiao.sal.tuiguang.dto.response;

import java.io.Serializable;

import lombok.Data;

@Data
public class OrgTransformResponseDto implements Serializable {

    /**
     * 机构转化相关，累计数+周环比+月环比
     */
    private static final long serialVersionUID = 5481360952769612671L;

    /**
     * Every channel repeats the same three fields in this order, and the boxed Integer types leave
     * any count that was never set as null instead of zero.
     */
    private Integer lastWeekPurchase; // 上周购买
    
    private Integer lastMonthPurchase; // 上月购买
    
    private Integer purchaseTotal; // 累计购买

    private Integer lastWeekReserverBill; // 上周提交订单
    
    private Integer lastMonthReserverBill; // 上月提交订单
    
    private Integer reserverBillTotal; // 累计提交订单
    
    private Integer lastWeekPhone; // 上周电话
    
    private Integer lastMonthPhone; // 上月电话
    
    private Integer phoneTotal; // 累计电话
    
    private Integer lastWeekIm; // 上周IM
    
    private Integer lastMonthIm; // 上月IM
    
    private Integer imTotal; // 累计IM
}
