/*
 * Declares bookkeeping for deferred jobs keyed by schedule type and business id. A job is saved
 * with a due time and later found by due time and status. It then moves through excuteBizSchedule
 * to finishBizSchedule or failBizSchedule.
 */
package com.ixtavan.tianxiao.sal.wx.api;

import com.ixtavan.tianxiao.dal.org.po.WxBizSchedule;
import com.ixtavan.tianxiao.sal.wx.enums.BizScheduleType;

import java.util.Date;
import java.util.List;

/**
 *  调度统计时间，例如存储录播课回放生成时间如果要后期查询可能结果未生成，则后续定时轮训此记录，
 *  获取录播回放码，如果不存在，则不处理，若存在则标记改记录为完成
 *
 */
public interface WxBizScheduleService {

    public void saveSchedule(BizScheduleType scheduleType, Long bizId, Date scheduleTime);

    public void updateScheduleStatus(BizScheduleType scheduleType, Long bizId, Integer status);

    public boolean excuteBizSchedule(BizScheduleType scheduleType, Long bizId);

    public boolean finishBizSchedule(BizScheduleType scheduleType, Long bizId);

    public boolean failBizSchedule(BizScheduleType scheduleType, Long bizId);

    /**
     * Returns records due before beforeTime that have the given status.
     */
    public List<WxBizSchedule> queryByScheduleTimeAndStatus(Date beforeTime, Integer status);
}
