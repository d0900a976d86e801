/*
 * Converts between stored master codes and the USER (0) and ROLE (1) constants in both directions,
 * through a bidirectional map built when the class loads.
 */
package com.ixtavan.tianxiao.dal.pcAuthority.constant;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

public enum PMasterType {
    USER(0, "用户"), ROLE(1, "角色");

    public Integer type;
    public String  desc;
    
    private static BiMap<Integer, PMasterType> typeInfos = HashBiMap.create();
    
    static{
        PMasterType[] values = PMasterType.values();
        for (PMasterType value : values) {
            typeInfos.put(value.type, value);
        }
    }
    
    PMasterType(Integer type, String desc) {
        this.type = type;
        this.desc = desc;
    }
    
    public static Integer getType(PMasterType type){
        return typeInfos.inverse().get(type);
    }
    
    /**
     * Returns null for an unmapped code, for example 5.
     */
    public static PMasterType getPMasterType(Integer type){
        return typeInfos.get(type);
    }
}
