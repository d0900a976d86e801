/*
 * Declares the service contract for org VIP charging history records: a bulk status change by id
 * list, a lookup by ids, and saving one record.
 */
package com.ixtavan.tianxiao.sal.club;

import com.ixtavan.tianxiao.dal.club.po.OrgVipChargingHistory;

import java.util.List;

public interface OrgVipChargingHistoryService {

    /**
     * Takes one status value for the whole id list, so every listed record is given the same
     * status in a single call.
     */
    void batchUpdateStatus(List<Integer> ids, Integer status);

    List<OrgVipChargingHistory> getByIds(List<Integer> ids);

    void saveOrgVipChargingHistory(OrgVipChargingHistory chargingHistory);

}
