/*
 * Links the role codes 1 to 4 with their constants and Chinese descriptions, through a
 * bidirectional map filled when the class loads, and adds a lookup that never returns null.
 */
package com.ixtavan.tianxiao.dal.pcAuthority.constant;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

public enum RoleType {
    PRESIDENT(1, "总校校长"), BRANCH_SCH_PRESIDENT(2, "分校校长"), CHARAGE(3, "主管"), EMPLOYEE(4,
            "员工");

    public Integer type;
    public String  desc;
    
    private static BiMap<Integer, RoleType> typeInfos = HashBiMap.create();
    
    static{
        RoleType[] values = RoleType.values();
        for (RoleType value : values) {
            typeInfos.put(value.type, value);
        }
    }
    
    
    RoleType(Integer type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    public static Integer getType(RoleType type){
        return typeInfos.inverse().get(type);
    }
    
    public static RoleType getRoleType(Integer type){
        return typeInfos.get(type);
    }
    
    /**
     * Falls back to an empty string when the code is unknown, so getRoleTypeDesc(0) returns ""
     * while getRoleTypeDesc(2) returns the branch-school principal description.
     */
    public static String getRoleTypeDesc(Integer type){
        RoleType roleType = getRoleType(type);
        return roleType == null ? "" : roleType.desc;
    }
}
