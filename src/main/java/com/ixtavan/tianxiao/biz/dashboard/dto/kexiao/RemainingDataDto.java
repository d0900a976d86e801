/*
 * Carries four remaining-balance figures (minutes, times, money, lesson count) as a plain mutable
 * bean with getters and setters.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto.kexiao;

import lombok.Data;

/**
 * Lombok adds equals, hashCode and toString over all four fields; it skips generating the getters
 * and setters below because they already exist.
 */
@Data
public class RemainingDataDto {

    /**
     * Boxed types let each figure stay null until set, so callers must check before unboxing.
     */
    private Integer remainingMinute;
    private Integer remainingTimes;
    private Long remainingMoney;
    private Integer remainingLessonCount;

    public Integer getRemainingMinute() {
        return remainingMinute;
    }

    public Integer getRemainingTimes() {
        return remainingTimes;
    }

    public Long getRemainingMoney() {
        return remainingMoney;
    }

    public Integer getRemainingLessonCount() {
        return remainingLessonCount;
    }

    public void setRemainingMinute(Integer remainingMinute) {
        this.remainingMinute = remainingMinute;
    }

    public void setRemainingTimes(Integer remainingTimes) {
        this.remainingTimes = remainingTimes;
    }

    public void setRemainingMoney(Long remainingMoney) {
        this.remainingMoney = remainingMoney;
    }

    public void setRemainingLessonCount(Integer remainingLessonCount) {
        this.remainingLessonCount = remainingLessonCount;
    }
}
