/*
 * Implements the scan record service as a Spring bean over the injected DAO. Both reads pass the
 * same pair of fixed type codes, so the latest record and the indexed lists are drawn from one
 * record kind, while saving writes the given record unchanged.
 */
package com.ixtavan.tianxiao.sal.club.impl;

import com.ixtavan.tianxiao.dal.club.dao.OrgVipScanRecordDao;
import com.ixtavan.tianxiao.dal.club.po.OrgVipScanRecord;
import com.ixtavan.tianxiao.sal.club.OrgVipScanRecordService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrgVipScanRecordServiceImpl implements OrgVipScanRecordService {
    @Autowired
    private OrgVipScanRecordDao orgVipScanRecordDao;

    // both type codes 3 select the level-upgrade scan records
    @Override
    public OrgVipScanRecord getLastUpgradeOrgVipScanRecord() {
        return orgVipScanRecordDao.getLastOrgVipScanRecord(3, 3);
    }

    @Override
    public List<OrgVipScanRecord> getUpgradeRecord(Integer index) {
        // Uses the same two type codes as the latest-record query, so both reads see the same set
        // of records; the index is passed through unchanged.
        return orgVipScanRecordDao.getByTypes(3, 3, index);
    }

    @Override
    public void saveUpgradeRecord(OrgVipScanRecord orgVipScanRecord) {
        // Does not set the type codes used by the reads above; the record is saved with whatever
        // types it already carries.
        orgVipScanRecordDao.save(orgVipScanRecord);
    }
}
