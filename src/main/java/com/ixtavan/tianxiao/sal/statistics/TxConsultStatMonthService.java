package com.ixtavan.tianxiao.sal.statistics;

import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Date;
import java.util.List;

public interface TxConsultStatMonthService {

    /**
     * Count arguments are boxed, so callers may pass null for num or appChatCount.
     */
    void saveStat(long consultId, long orgId, long consultUserId, int status, Integer num, Integer appChatCount);

    List<Long> getEnrollConsultIdsByStatus(Long userId, int status, Date searchStartTime, Date searchEndTime, PageDto page);
}
