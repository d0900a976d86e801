/*
 * Three date kinds, each keyed by an integer type, with a static index built once at class load
 * for lookup by type.
 */
package com.ixtavan.tianxiao.sal.student.enums;

import java.util.HashMap;
import java.util.Map;

public enum DateTypeEnum {

    NULL(0, "基本信息"), DAY_0(1, "当天日期"), DAY_7(2, "7天以后日期"),;


    private Integer type;
    private String  desc;

    /**
     * Filled by the static block below from values(), so its keys are the type codes 0 to 2.
     */
    private static Map<Integer, DateTypeEnum> map = new HashMap<>();
    static {
        for(DateTypeEnum typeEnum:values()){
            map.put(typeEnum.getType(), typeEnum);
        }
    }

    DateTypeEnum(Integer type, String desc){
        this.type = type;
        this.desc = desc;
    }

    /**
     * Returns null for any unknown or null type, for example 3.
     */
    public static DateTypeEnum getDateTypeEnum(Integer type){
        return map.get(type);
    }

    public Integer getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }
}
