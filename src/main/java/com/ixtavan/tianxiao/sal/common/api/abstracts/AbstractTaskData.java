/*
 * Base class for one sync job, keyed by getMark(). The dispatcher fills in the customer fields and
 * startTime. A worker calls run(), which calls doTask(), and then sets isEnd. isExpired then
 * decides when the mark may be reused.
 */
package com.ixtavan.tianxiao.sal.common.api.abstracts;

import com.ixtavan.tianxiao.sal.common.enums.CustomType;

import lombok.Data;

@Data
public abstract class AbstractTaskData {

    public static final Long TASK_INTERVAL = 10 * 1000L;
    
    protected Long customId;

    protected Long orgId;

    protected String mobile;

    protected CustomType customType;
    private long startTime;
    private boolean isEnd;

    public void run() {
        doTask();
    }

    public abstract void doTask();

    public abstract String getMark();

    protected long taskInterval() {
        return TASK_INTERVAL;
    }

    /**
     * True once more than taskInterval() milliseconds have passed since startTime; with the
     * default 10,000, a task started at 1,000 is expired when checked at 11,001.
     */
    public boolean isExpired() {
        long systemTime = System.currentTimeMillis();
        return systemTime - startTime > taskInterval();
    }
}
