/*
 * Declares access to upgrade scan records: fetch the latest one, fetch a list selected by an
 * index, and save one.
 */
package com.ixtavan.tianxiao.sal.club;

import com.ixtavan.tianxiao.dal.club.po.OrgVipScanRecord;

import java.util.List;

public interface OrgVipScanRecordService {

    OrgVipScanRecord getLastUpgradeOrgVipScanRecord();

    List<OrgVipScanRecord> getUpgradeRecord(Integer index);

    void saveUpgradeRecord(OrgVipScanRecord orgVipScanRecord);
}
