package com.ixtavan.tianxiao.sal.vzhibo.service;

import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoEventLog;
import com.ixtavan.tianxiao.sal.vzhibo.constant.TxVZhiBoEventType;
import com.ixtavan.tianxiao.sal.vzhibo.constant.TxVZhiBoUserType;

import java.util.List;

public interface TxVZhiBoEventLogService {
    /**
     * Ids are primitives here, so unlike markEvent a null lesson or user id cannot be passed
     * without failing at unboxing.
     */
    public void saveEvent(final int lessonId, final int userId, final TxVZhiBoUserType userType, final TxVZhiBoEventType eventType);
    public void saveEvents(List<TxVZhiBoEventLog> eventLogList);
    public void markEvent(Integer orgId, Integer lessonId, Integer userId, String flag);
}
