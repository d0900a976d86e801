/*
 * Adds queries over per-minute monitor rows to CommonDao. Besides lookups by key and checks by
 * user, it groups these rows into TxMonitorOrgDay, TxMonitorTypeDay and TxMonitorCourseDay
 * records. The first two are the row types of TxMonitorOrgDayDao and TxMonitorTypeDayDao. The
 * trailing fields varargs name the columns to read.
 */
package com.ixtavan.tianxiao.dal.sync.dao;

import com.ixtavan.tianxiao.dal.sync.po.TxMonitorCourseDay;
import com.ixtavan.tianxiao.dal.sync.po.TxMonitorOrgDay;
import com.ixtavan.tianxiao.dal.sync.po.TxMonitorTodayMin;
import com.ixtavan.tianxiao.dal.sync.po.TxMonitorTypeDay;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface TxMonitorTodayMinDao extends CommonDao<TxMonitorTodayMin> {

    boolean checkByOrgUser(Long orgId, Long userId, String utmKeyword, List<Integer> userTypes, String... fields);

    TxMonitorTodayMin getByKey(Long orgId, int opFrom, Long staffId, String utmKeyword, Long userId, String... fields);

    List<TxMonitorOrgDay> group2OrgDay(Long orgId, String... fields);

    List<TxMonitorTypeDay> group2TypeDay(Long orgId, String... fields);

    List<TxMonitorCourseDay> group2CourseDay(Long orgId, List<Integer> userTypes, String... fields);

    List<Long> queryForIds(String... fields);

    int countPvToday(long orgId, String... fields);
}
