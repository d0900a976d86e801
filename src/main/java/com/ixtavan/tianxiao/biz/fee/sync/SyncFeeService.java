package com.ixtavan.tianxiao.biz.fee.sync;

/**
 * <p>
 * 报名费用同步
 * </p>
 */
public interface SyncFeeService {

    /**
     * Runs one batch of fee synchronisation and saves the batch's progress record.
     */
    void sync();

}
