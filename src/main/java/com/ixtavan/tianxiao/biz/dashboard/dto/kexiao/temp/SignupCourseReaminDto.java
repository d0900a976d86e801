/*
 * Tracks the price, hours and times of a signup that are still left. Each starts at zero and drops
 * through the sub methods, which have no lower bound, so a result can go negative.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.temp;

import lombok.Data;

/**
 * 报名信息，其中不定的金额、时长数据
 * 
 *
 */
@Data
public class SignupCourseReaminDto {

    private Long reaminPayPrice = 0L; //剩余金额
    private Double reaminHour = 0D; //剩余课时
    private Integer reaminTimes = 0;//剩余次数

    /**
     * Both operands are unboxed, so a null argument, or a null stored through a setter, throws
     * NullPointerException.
     */
    public void subReaminPayPrice(Long payPrice) {
        this.reaminPayPrice = this.reaminPayPrice - payPrice;
    }
    
    public void subReaminHour(Double hour) {
        this.reaminHour = this.reaminHour - hour;
    }
    public void subReaminTimes(Integer times) {
        this.reaminTimes = this.reaminTimes - times;
    }
}
