package com.ixtavan.tianxiao.dal.advisory.dao.dto;

import lombok.Data;

/**
 * Number of calls and their total duration (seconds) of one extension or org.
 */
@Data
public class CallStatisticDto {

    private Integer count;

    private Integer duration;
}
