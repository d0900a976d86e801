package com.ixtavan.tianxiao.dal.statistic.dto;

import lombok.Data;

/**
 * Running total of collected (income) money (cents) and record count.
 */
@Data
public class TxCollectionStatistics {

    private long money;
    private int count;

    /** Adds one record's money and count; a null count adds nothing to the count. */
    public void add(long money, Integer count) {
        this.money += money;
        if (count != null) {
            this.count += count;
        }
    }
}
