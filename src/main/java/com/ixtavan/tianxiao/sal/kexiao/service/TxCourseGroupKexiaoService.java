/*
 * Declares two sync operations that each take a starting id.
 */
package com.ixtavan.tianxiao.sal.kexiao.service;

import java.util.Date;

public interface TxCourseGroupKexiaoService {
    void syncHistoryData(Long beginId);

    void syncDataByTime(Long beginId, Date startTime, Date endTime);
}
