/*
 * Data-access contract for organisation VIP charging history rows that adds a bulk status update
 * over a list of row ids.
 */
package com.ixtavan.tianxiao.dal.club.dao;

import com.ixtavan.tianxiao.dal.club.po.OrgVipChargingHistory;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface OrgVipChargingHistoryDao extends CommonDao<OrgVipChargingHistory> {
    public void batchUpdateStatus(List<Integer> historys, Integer status);
}
