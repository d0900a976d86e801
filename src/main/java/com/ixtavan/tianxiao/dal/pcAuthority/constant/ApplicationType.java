/*
 * Maps the integer codes 0 and 1 to the APP and PC constants and back, using a bidirectional map
 * that is filled once when the enum class loads.
 */
package com.ixtavan.tianxiao.dal.pcAuthority.constant;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

public enum ApplicationType {

    APP(0, "APP"), PC(1, "PC");

    public Integer type;
    public String  desc;
    
    /**
     * Codes must stay distinct, because a constant with a repeated code would replace the earlier
     * one under that key in this map.
     */
    private static BiMap<Integer, ApplicationType> typeInfos = HashBiMap.create();
    
    static{
        ApplicationType[] values = ApplicationType.values();
        for (ApplicationType value : values) {
            typeInfos.put(value.type, value);
        }
    }
    
    ApplicationType(Integer type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    public static Integer getType(ApplicationType type){
        return typeInfos.inverse().get(type);
    }
    
    public static ApplicationType getApplicationType(Integer type){
        // Returns null for a code with no constant, such as 2.
        return typeInfos.get(type);
    }
    
    public Integer getType() {
        return type;
    }

    
}
