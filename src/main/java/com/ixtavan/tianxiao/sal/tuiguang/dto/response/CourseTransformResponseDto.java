/*
 * Serializable holder for course conversion counts; Lombok generates its accessors, equals and
 * hashCode, and any count left unset stays null.
 */
package com.ixtavan.tianxiao.sal.tuiguang.dto.response;

import java.io.Serializable;

import lombok.Data;

@Data
public class CourseTransformResponseDto implements Serializable{

    private static final long serialVersionUID = 7343216206510607792L;

    private Long courseNumber; // 课程量
    
    private Integer purchase; // 购买
    
    private Integer reserverBill; // 提交订单
    
    private Integer phone; // 电话咨询
    
    private Integer transTotal; // 累计转化
}
