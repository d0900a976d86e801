package com.ixtavan.tianxiao.biz.club.protocol;

import lombok.Data;

/**
 * The amount of the current membership deducted from an upgrade starting at beginTime.
 */
@Data
public class Deductible {
    private String beginTime;
    private String value;
}
