/*
 * Describes one signed-up course in a refund or class-transfer response: lesson counts, charge
 * settings, prices, money moved out and in, dates, status and print fields, with no logic of its
 * own.
 */
package com.ixtavan.tianxiao.biz.dto.response;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;

import java.util.Date;

/**
 * Money fields are primitive doubles that read 0.0 when unset, while Integer fields such as freq,
 * payType and status stay null.
 */
@Data
public class RefundSignupCourseDto extends BaseDto {
    /**
     * 报班频次
     */
    private Integer freq;
    /**
     * 总课时/节数
     */
    private Integer count = 0;

    /**
     * 售卖堂数
     */

    private Integer lessonCount = 0;

    /**
     * 收费方式，-1 未填写
     */
    private Integer chargeType = -1;

    /**
     * 收费单位，-1 未填写
     */
    private Integer chargeUnit = -1;

    /**
     * 优惠金额
     */
    private double preferential;

    /**
     * 报名金额
     */
    private double payPrice;
    
    /** 
     * 折后金额
     */
    private double studentPayPrice;
    
    /**
     * 转出金额
     */

    private double refundMoney;

    /**
     * 转入订单金额
     */
    private double transferPurchaseMoney;

    /**
     * 付款方式
     */
    private Integer payType;

    /**
     * 付款方式
     */
    private String payTypeStr;

    /**
     * 报名时间
     */
    private Date signupTime;

    /**
     * 交费时间
     */
    private Date payTime;

    /**
     * 消课时间
     */
    private Date kexiaoTime;

    /**
     * 状态
     */
    private Integer status;

    private Long signupPurchaseId;

    //转班返回打印字段
    private Integer transferClassOrder;
    private String transferClassOrderStr;
    private Integer transferClass;

    /**
     * 售卖价格
     */
    private String originPriceStr;

    /**
     * 结余课时/转班抵扣
     */
    private String transferClassDeduction = "/";

    /**
     * amount and refundAmount are kept as text, unlike the numeric refundMoney, and nothing here
     * formats or checks them.
     */
    private String amount;

    private String refundAmount;

}
