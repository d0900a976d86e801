package com.ixtavan.tianxiao.sal.marketing.commons.dtos;

import lombok.Data;

/**
 * TxActivityBaseInfo过滤条件封装
 */
@Data
public class TxActivityCommonFilterParams {
    /**
     * @param 是否按照热门查找
     */
    Integer isSortedByPopular;
    /**
     * @param isSortedByUpdate 是否按照最新查找
     */
    Integer isSortedByUpdate;
    /**
     * @param status 活动状态
     */
    Integer status;
    /**
     * @param templateType 活动模板类型
     */
    Integer templateType;
}
