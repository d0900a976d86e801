package com.ixtavan.tianxiao.sal.common.constant;

/**
 * The event that produces points, taken by PointsMsgService.pointsMessage; no code names a value of it.
 */
public enum ProducePointType {
    ;
}
