/*
 * Serializable Lombok data holder for one course entry in a signup, with ids, name, teachers,
 * prices, discount and count.
 */
package com.ixtavan.tianxiao.biz.signup.dto;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.Collection;

import lombok.Data;

@Data
public class SignupCourseInfoDto implements Serializable{

    private static final long    serialVersionUID = 6811476720391997504L;
    
    private Long orgCourseId; //教务老班id
    private Long orgCourseNumber; //教务老班编号
    private String courseName; //课程名称
    /**
     * Starts as an empty list, not null, so names can be added without a null check unless a
     * setter replaces it.
     */
    private Collection<String> teacherNames = Lists.newArrayList(); //排课教师名称
    private Double originPrice; //课程原价
    private Double payPrice; //打折后的价格
    /**
     * Defaults to 100 rather than 0 when never set.
     */
    private int discount = 100; //折扣
    private double preferential; //优惠金额
    private int count; //课程数
}
