/*
 * Row of a class-transfer history list that links the outgoing and incoming signups with the
 * lesson and money figures of the transfer, where counts and amounts start at zero.
 */
package com.ixtavan.tianxiao.sal.signup.dto.response;

import com.ixtavan.tianxiao.dto.BaseDto;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

import lombok.Data;

@Data
public class TransferClassListDto extends BaseDto {

    private Long transferClassNumber;//转班流水号

    private Long outSignupPurchaseId;//原报名ID

    private Long inSignupPurchaseId;//新报名ID

    private String transferInClassName;//转入班级名称

    private Integer chargeUnit;//计费单位

    private Long lessonCount = 0L;//上课时长

    private Double lessonMoney = 0.0;//应缴金额

    private Integer leftCount = 0;//转班所剩课次

    private Double leftMoney = 0.0;//转班所剩金额

    private Date createTime;//转班时间

    private String remark;//备注

    private String operator;//操作人

    /**
     * Jackson skips this field, so it is left out of the serialized response.
     */
    @JsonIgnore
    private Long operatorCascadeId;//操作人cascade ID
}
