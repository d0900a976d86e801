package com.ixtavan.tianxiao.biz.dashboard.dto;

import lombok.Data;

/**
 * One row of the Galaxy app-event query: an org's user number and its count of app events.
 */
@Data
public class YYGalaxyDto {
    private Integer number;
    private Integer count;
}
