/*
 * Declares three lookups keyed by an org id that return lists of day-level monitor records, one
 * also taking a list of class types, and a no-argument delete.
 */
package com.ixtavan.tianxiao.sal.statistics;

import com.ixtavan.tianxiao.dal.sync.po.TxMonitorCourseDay;
import com.ixtavan.tianxiao.dal.sync.po.TxMonitorOrgDay;
import com.ixtavan.tianxiao.dal.sync.po.TxMonitorTypeDay;

import java.util.List;

public interface TxMonitorTodayMinService {

    List<TxMonitorOrgDay> groupByOrgDay(Long orgId);

    List<TxMonitorTypeDay> groupByTypeDay(Long orgId);

    List<TxMonitorCourseDay> groupByCourseDay(Long orgId, List<Integer> classTypes);

    void deleteTodayBase();
}
