/*
 * Reads login statistics for a list of org numbers over a time window, with the results keyed by
 * org number.
 */
package com.ixtavan.tianxiao.dal.export.dao;

import com.ixtavan.tianxiao.dal.export.dto.LogStatisticDto;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface TXLogStatEventDao {

    public Map<Long, LogStatisticDto> getLogStatisticDtoMap(List<Long> orgNumberList, Date fromTime, Date toTime);

    /**
     * Returns one Integer per org number, for the same list-and-window inputs as the login
     * statistics lookup.
     */
    Map<Long, Integer> getOrgOpenTotalMap(List<Long> orgNumbers, Date fromTime, Date toTime);

}
