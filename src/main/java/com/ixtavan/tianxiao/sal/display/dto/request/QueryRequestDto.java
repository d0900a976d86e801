/*
 * Holds list query parameters: sort property and direction, a GBK ordering flag, a day property
 * with start and end times, and extra property conditions, with Lombok generating accessors.
 */
package com.ixtavan.tianxiao.sal.display.dto.request;

import java.util.Map;

import lombok.Data;

@Data
public class QueryRequestDto {
    private String orderPropName;
    
    /**
     * Holds OrderType.getType() values: ASC is 1 and DESC is 2.
     */
    private int orderType;
    
    private int orderByGbk;
    
    private String dayPropName;
    
    private Long startTime;
    
    private Long endTime;
    
    private Map<String,Object> queryPropConditionMap;

    public enum OrderType{
        ASC(1),DESC(2);
        
        private int type;
        
        private OrderType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
