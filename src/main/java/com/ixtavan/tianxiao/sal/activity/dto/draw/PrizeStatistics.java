/*
 * Holds one private prize grade field, with no constructor or accessors.
 */
package com.ixtavan.tianxiao.sal.activity.dto.draw;

public class PrizeStatistics {
    private int grade;//奖品等级
}
