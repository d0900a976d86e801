/*
 * Implements the charging history service as a Spring bean that passes each call, with its
 * arguments unchanged, to the injected DAO and adds no checks or mapping of its own.
 */
package com.ixtavan.tianxiao.sal.club.impl;

import com.ixtavan.tianxiao.dal.club.dao.OrgVipChargingHistoryDao;
import com.ixtavan.tianxiao.dal.club.po.OrgVipChargingHistory;
import com.ixtavan.tianxiao.sal.club.OrgVipChargingHistoryService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrgVipChargingHistoryServiceImpl implements OrgVipChargingHistoryService {
    @Autowired
    private OrgVipChargingHistoryDao chargingHistoryDao;

    @Override
    public void batchUpdateStatus(List<Integer> ids, Integer status){
        // The id list and status go straight to the DAO, so how an empty or null list is handled
        // is decided there.
        chargingHistoryDao.batchUpdateStatus(ids, status);
    }

    @Override
    public List<OrgVipChargingHistory> getByIds(List<Integer> ids){
        return chargingHistoryDao.getByIds(ids);
    }

    @Override
    public void saveOrgVipChargingHistory(OrgVipChargingHistory chargingHistory){
        // Returns nothing, so the caller gets no confirmation back from this layer; any failure
        // surfaces only as an exception from the DAO.
        chargingHistoryDao.save(chargingHistory);
    }
}
