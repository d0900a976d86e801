/*
 * Carries an order statistics response: a start and end date, a double max, and a list of
 * OrderStatistic entries. Each entry is tied to a day and holds a course count, an amount and the
 * ids of purchases. Accessors are written by hand, while Lombok supplies equality and toString,
 * which compare and print every field, nested list included.
 */
package com.ixtavan.tianxiao.biz.wx.dto.response;

import java.util.Date;
import java.util.List;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * <p>
 * 订单统计
 *
 */
@EqualsAndHashCode
@ToString
public class OrderStatisticRespDto {

    private Date start;

    private Date end;

    private double max;

    /**
     * The setter stores the given list itself, so later changes by the caller show up in this
     * response.
     */
    private List<OrderStatistic> list;

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    public double getMax() {
        return max;
    }

    public List<OrderStatistic> getList() {
        return list;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public void setList(List<OrderStatistic> list) {
        this.list = list;
    }

    /**
     * Lombok equality on the nested class covers all four fields, so two entries with the same day
     * but different purchase ids are unequal.
     */
    @EqualsAndHashCode
    @ToString
    public static class OrderStatistic {

        private Date day;

        private int courseCount;

        private double amount;

        /**
         * Being a Set, each purchase id appears at most once per entry, however often it is added.
         */
        private Set<Long> purchaseIds;

        public Date getDay() {
            return day;
        }

        public int getCourseCount() {
            return courseCount;
        }

        public double getAmount() {
            return amount;
        }

        public Set<Long> getPurchaseIds() {
            return purchaseIds;
        }

        public void setDay(Date day) {
            this.day = day;
        }

        public void setCourseCount(int courseCount) {
            this.courseCount = courseCount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setPurchaseIds(Set<Long> purchaseIds) {
            this.purchaseIds = purchaseIds;
        }

    }

}
