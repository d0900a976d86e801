/*
 * Holds one purchased course a student may quit: course pricing and charge settings, lessons
 * finished and left, the money left and refundable, the order, user and course ids, and the class
 * lessons tied to that order.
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
public class ApplyQuitClassDto extends BaseDto {

    private String courseName = "";

    private Double price;

    private Integer freq;

    private Double signupMoney = 0.00;

    private Integer count = 0;

    private Integer courseType;

    /**
     * The three charge settings start at -1, while price, freq and courseType start null and the
     * money and count fields start at zero.
     */
    private Integer chargeType = -1;

    private Integer chargeUnit = -1;

    private Integer chargeMode = -1;

    private Integer finishLessonCount = 0;

    private Integer leftLessonCount = 0;

    private Double leftLessonMoney = 0.00;

    private Double canRefundMoney = 0.00;

    private Date signupTime;

    private int status; //状态

    private List<RefundSignupCourseDto> signupCourseList;

    private Long signupPurchaseId;//订单id

    private Long userId;

    private Long courseId;//课程id
}
