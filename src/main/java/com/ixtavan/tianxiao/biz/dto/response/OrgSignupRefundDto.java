/*
 * Summarises a student's refund: the total amount, its type with a display string, the time, and
 * the linked order ids held as one string. It also carries the class lessons under refund and, as
 * nested ApplyQuitClassDto entries, the student's other courses not under refund.
 */
package com.ixtavan.tianxiao.biz.dto.response;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.Date;
import java.util.List;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class OrgSignupRefundDto extends BaseDto {

    /**
     *退款总金额
     */
    private Double refundMoney = 0.00;

    /**
     *退款类型
     */
    private Integer refundType;
    /**
     *退款类型str
     */

    private String refundTypeStr;
    /**
     *退款时间
     */
    private Date refundTime;
    /**
     *关联的订单id
     */
    private String cascadeIdStr;

    /**
     * 其他该学员拥有但未处于申请退款状态的课程列表
     */
    private List<ApplyQuitClassDto> otherPurchase;

    /**
     * 处于退款状态的课时所在的班级课时列表
     */
    private List<RefundSignupCourseDto> signupCourseList;

}
