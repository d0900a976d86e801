package com.ixtavan.tianxiao.sal.statistics;

import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Date;
import java.util.List;

public interface TxConsultStatMonthService {

    /**
     * The last two arguments are boxed, so callers may pass null for sourceType or number.
     */
    void saveStat(long orgId, long consultUserId, long userId, int status, Integer sourceType, Integer number);

    List<Long> getEnrollConsultIdsByStatus(Long orgId, int status, Date searchStartTime, Date searchEndTime, PageDto page);
}
