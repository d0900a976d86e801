/*
 * Declares one entry point that runs the scheduled task work.
 */
package com.ixtavan.tianxiao.sal.wx.api;

public interface WxTaskService {

    /**
     * 点量秒量任务调度
     */
    public void doScheduleExcute();

}
