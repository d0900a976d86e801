/*
 * Data-access contract for organisation VIP scan records: fetches the last record for an
 * organisation and lead, and lists records that match three type codes.
 */
package com.ixtavan.tianxiao.dal.club.dao;

import com.ixtavan.tianxiao.dal.club.po.OrgVipScanRecord;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface OrgVipScanRecordDao extends CommonDao<OrgVipScanRecord> {
    OrgVipScanRecord getLastOrgVipScanRecord(Integer orgNumber, Integer leadId);

    List<OrgVipScanRecord> getByTypes(Integer type, Integer subType, Integer otherType);
}
