package com.ixtavan.tianxiao.dal.activity.po;

import lombok.Data;

/**
 * Count of one activity on one day (date as yyyy-MM-dd); a query result, not a table.
 */
@Data
public class DairyCountStatistics {

    private Long activityId;

    private String date;

    private Integer count;
}
