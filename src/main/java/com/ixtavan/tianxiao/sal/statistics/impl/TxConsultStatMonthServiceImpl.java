package com.ixtavan.tianxiao.sal.statistics.impl;

import com.ixtavan.tianxiao.dal.sync.dao.TxConsultUserStatMonthDao;
import com.ixtavan.tianxiao.dal.sync.po.TxConsultUserStatMonth;
import com.ixtavan.tianxiao.sal.statistics.TxConsultStatMonthService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Enrollment stages of consult users per month (yunying.tx_consult_user_stat_month). Callers pass
 * saveStat's arguments as (orgId, consultUserId, userId, status, sourceType, number), as 035's
 * dal.consult.service.TxConsultStatMonthService does; that older service keeps the default bean
 * name "txConsultStatMonthServiceImpl", so this one is named explicitly.
 */
@Service("statisticsTxConsultStatMonthServiceImpl")
public class TxConsultStatMonthServiceImpl implements TxConsultStatMonthService {

    @Autowired
    private TxConsultUserStatMonthDao txConsultUserStatMonthDao;

    /** Adds one stage row; a null number counts 1, a null source type stays unset. */
    @Override
    public void saveStat(long orgId, long consultUserId, long userId, int status, Integer sourceType, Integer number) {
        TxConsultUserStatMonth stat = new TxConsultUserStatMonth();
        stat.setOrgId(orgId);
        stat.setConsultUserId(consultUserId);
        stat.setUserId(userId);
        stat.setStatus(status);
        stat.setSourceType(sourceType);
        stat.setNumber(number == null ? 1 : number);
        Date now = new Date();
        stat.setCreateTime(now);
        stat.setUpdateTime(now);
        txConsultUserStatMonthDao.save(stat);
    }

    /**
     * The consult users of the org that reached the status in [start, end), each once, newest
     * first; a page of the stage rows when page is given.
     */
    @Override
    public List<Long> getEnrollConsultIdsByStatus(Long orgId, int status, Date searchStartTime, Date searchEndTime,
            PageDto page) {
        Set<Long> ids = new LinkedHashSet<>();
        for (TxConsultUserStatMonth stat : txConsultUserStatMonthDao.getPageTxConsultUserStatMonthByStatus(orgId,
                status, searchStartTime, searchEndTime, page)) {
            ids.add(stat.getConsultUserId());
        }
        return new ArrayList<>(ids);
    }
}
