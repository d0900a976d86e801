/*
 * Carries a list query: sort field and direction, a day-based time window and a map of extra
 * conditions, with Lombok generating accessors.
 */
package com.ixtavan.tianxiao.display.dto.request;

import java.util.Map;

import lombok.Data;

@Data
public class QueryRequestDto {

    /**
     * Maps each direction to the int code kept in orderType, since the DTO stores the raw number.
     */
    public enum OrderType {
        ASC(1), DESC(2);

        private int type;

        OrderType(int type) {
            this.type = type;
        }

        public int getType() {
            return this.type;
        }
    }

    private String orderPropName;       //排序字段

    private int orderType;              //排序类型，1 升序 ，2降序

    private int orderByGbk;             //中文排序

    private String dayPropName;         //按天查询字段

    private Long startTime;             //开始时间

    private Long endTime;               //结束时间

    private Map<String, Object> queryPropConditionMap;          //查询条件map

}
