package com.ixtavan.tianxiao.sal.statistics.impl;

import com.ixtavan.tianxiao.dal.sync.dao.TxMonitorTodayMinDao;
import com.ixtavan.tianxiao.dal.sync.po.TxMonitorCourseDay;
import com.ixtavan.tianxiao.dal.sync.po.TxMonitorOrgDay;
import com.ixtavan.tianxiao.dal.sync.po.TxMonitorTypeDay;
import com.ixtavan.tianxiao.sal.statistics.TxMonitorTodayMinService;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Today's page views of the app-usage monitor (yunying.tx_monitor_today_min) rolled up into day
 * rows per org, per source (opFrom) and per course; a null orgId means all orgs.
 */
@Service
public class TxMonitorTodayMinServiceImpl implements TxMonitorTodayMinService {

    @Autowired
    private TxMonitorTodayMinDao txMonitorTodayMinDao;

    @Override
    public List<TxMonitorOrgDay> groupByOrgDay(Long orgId) {
        return txMonitorTodayMinDao.group2OrgDay(orgId);
    }

    @Override
    public List<TxMonitorTypeDay> groupByTypeDay(Long orgId) {
        return txMonitorTodayMinDao.group2TypeDay(orgId);
    }

    /** Per course, the views by the given user types (all when empty). */
    @Override
    public List<TxMonitorCourseDay> groupByCourseDay(Long orgId, List<Integer> classTypes) {
        return txMonitorTodayMinDao.group2CourseDay(orgId, classTypes);
    }

    /** Empties the minute table once its figures are rolled up. */
    @Override
    public void deleteTodayBase() {
        List<Long> ids = txMonitorTodayMinDao.queryForIds();
        if (CollectionUtils.isNotEmpty(ids)) {
            txMonitorTodayMinDao.delByIds(ids);
        }
    }
}
