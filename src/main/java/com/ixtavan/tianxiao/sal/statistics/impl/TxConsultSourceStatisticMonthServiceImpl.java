/*
 * Builds a monthly consult-source statistic record from the arguments, stamps creation and update
 * times, saves it through the DAO and returns the record's id.
 */
package com.ixtavan.tianxiao.sal.statistics.impl;

import com.ixtavan.tianxiao.dal.sync.dao.TxConsultSourceStatisticMonthDao;
import com.ixtavan.tianxiao.dal.sync.po.TxConsultSourceStatisticMonth;
import com.ixtavan.tianxiao.sal.statistics.TxConsultSourceStatisticMonthService;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TxConsultSourceStatisticMonthServiceImpl implements TxConsultSourceStatisticMonthService {
    @Autowired
    private TxConsultSourceStatisticMonthDao txConsultSourceStatisticMonthDao;

    @Override
    public Long saveTxConsultSourceStatisticMonth(Long orgId, Long consultUserId, Integer sourceType, Integer number) {
        // Arguments are copied onto the record unchecked, so null values pass straight through to
        // the save.
        TxConsultSourceStatisticMonth txConsultSourceStatisticMonth = new TxConsultSourceStatisticMonth();
        txConsultSourceStatisticMonth.setOrgId(orgId);
        txConsultSourceStatisticMonth.setConsultUserId(consultUserId);
        txConsultSourceStatisticMonth.setSourceType(sourceType);
        txConsultSourceStatisticMonth.setNumber(number);
        // Each timestamp calls new Date() separately, so the two values can differ slightly.
        txConsultSourceStatisticMonth.setCreateTime(new Date());
        txConsultSourceStatisticMonth.setUpdateTime(new Date());

        txConsultSourceStatisticMonthDao.save(txConsultSourceStatisticMonth);

        // Nothing in this method assigns the id, so the value returned is whatever the record
        // holds after save.
        return txConsultSourceStatisticMonth.getId();
    }
}
