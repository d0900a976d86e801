/*
 * Contract for collecting draw statistics within a date range for the listed activity ids,
 * returned as a map with Long keys.
 */
package com.ixtavan.tianxiao.sal.marketing.draw.service;

import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawStatisticData;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface DrawDataExportService {
    /**
     *
     * @param ids 活动id
     */
    public Map<Long, DrawStatisticData> getDrawData(final Date begin, final Date end, List<Long> ids);
}
