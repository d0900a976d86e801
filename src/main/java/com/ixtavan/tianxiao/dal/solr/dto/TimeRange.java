package com.ixtavan.tianxiao.dal.solr.dto;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A span of time: from startTime to endTime.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TimeRange {
    private Date startTime;
    private Date endTime;
}
