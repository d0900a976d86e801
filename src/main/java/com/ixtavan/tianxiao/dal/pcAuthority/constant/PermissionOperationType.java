/*
 * Translates between the integer operation codes 0 (usable) and 1 (not usable) and their
 * constants, using a bidirectional map built once when the class loads.
 */
package com.ixtavan.tianxiao.dal.pcAuthority.constant;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

public enum PermissionOperationType {

    CAN_USE(0, "权限可用"), CAN_NOT_USE(1, "权限不可用");
    

    public Integer type;
    public String  desc;
    
    private static BiMap<Integer, PermissionOperationType> typeInfos = HashBiMap.create();
    
    static{
        PermissionOperationType[] values = PermissionOperationType.values();
        for (PermissionOperationType value : values) {
            typeInfos.put(value.type, value);
        }
    }
    
    PermissionOperationType(Integer type, String desc) {
        this.type = type;
        this.desc = desc;
    }
    
    public static Integer getType(PermissionOperationType type){
        return typeInfos.inverse().get(type);
    }
    
    /**
     * Despite its name, this returns a PermissionOperationType, or null when the code has no
     * constant.
     */
    public static PermissionOperationType getPMasterType(Integer type){
        return typeInfos.get(type);
    }
}
