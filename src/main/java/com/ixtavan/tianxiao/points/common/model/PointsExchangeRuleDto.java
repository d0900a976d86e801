/*
 * Lombok data holder pairing a money amount with a points count and points type.
 */
package com.ixtavan.tianxiao.points.common.model;

import lombok.Data;

/**
 * 获取rule接口的数据结构
 */
@Data
public class PointsExchangeRuleDto {
    private double money;
    private int    points;
    private int    pointsType; // 积分类型，1表示钱，2表示人气

}
