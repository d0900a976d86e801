package com.ixtavan.tianxiao.sal.common.dto.kexiao;

import lombok.Data;

/**
 * Kexiao (lesson consumption) figures of a student in a class, an order or a user: amounts in fen, numbers in
 * lessons (by-times charging) or minutes (by-time charging). Normal lessons are paid ones, free lessons are given.
 * completeStatus 0: every order has its lesson count (the figures are complete), otherwise 1.
 */
@Data
public class KexiaoStatistics {

    private long userId;
    private long classId;
    private Integer chargeUnit;
    private int completeStatus;

    /** Paid for the orders, and the lessons (minutes) bought. */
    private long contractAmount;
    private long contractNumber;

    private long arrangeNormalAmount;
    private long arrangeNormalNumber;
    private long arrangeFreeNumber;

    private long kexiaoNormalAmount;
    private long kexiaoNormalNumber;
    private long kexiaoFreeNumber;

    private long cancelNormalNumber;
    private long cancelFreeNumber;

    private long refundAmount;
    private long refundNormalNumber;
    private long refundFreeNumber;

    private long transferAmount;
    private long transferNormalNumber;
    private long transferFreeNumber;

    /** Paid in total. */
    public long getTotalAmount() {
        return contractAmount;
    }

    /** Paid and neither refunded nor transferred out. */
    public long getBuyAmount() {
        return contractAmount - refundAmount - transferAmount;
    }

    /** Bought and neither refunded nor transferred out. */
    public long getBuyNumber() {
        return contractNumber - refundNormalNumber - transferNormalNumber;
    }

    /** Bought lessons plus the free ones consumed. */
    public long getTotalNumber() {
        return getBuyNumber() + kexiaoFreeNumber;
    }

    public long getKexiaoNumber() {
        return kexiaoNormalNumber + kexiaoFreeNumber;
    }

    public long getKexiaoAmount() {
        return kexiaoNormalAmount;
    }

    public long getArrangeNumber() {
        return arrangeNormalNumber + arrangeFreeNumber;
    }

    public long getRefundNumber() {
        return refundNormalNumber + refundFreeNumber;
    }

    public long getTransferNumber() {
        return transferNormalNumber + transferFreeNumber;
    }

    /** Bought lessons not consumed yet. */
    public long getLeftNumber() {
        return getBuyNumber() - kexiaoNormalNumber;
    }

    /** Paid money not consumed, refunded or transferred yet. */
    public long getLeftAmount() {
        return getBuyAmount() - kexiaoNormalAmount;
    }

    /** Bought lessons not arranged into the timetable yet. */
    public long getLeftUnArrangedNumber() {
        return getBuyNumber() - arrangeNormalNumber;
    }

    public boolean isRefund() {
        return refundAmount > 0 || getRefundNumber() > 0;
    }
}
