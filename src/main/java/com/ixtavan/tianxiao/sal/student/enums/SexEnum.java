/*
 * Two sex values, each with an integer id and a label, indexed both ways by static maps built at
 * class load.
 */
package com.ixtavan.tianxiao.sal.student.enums;

import com.google.common.collect.Maps;

import java.util.Map;

public enum SexEnum {
     BOY(0, "男"), GIRL(1, "女")
    ;
    public Integer id;
    public String label;
    /**
     * Keyed by id (0 or 1), while the map below is keyed by label; both are filled once in the
     * static block.
     */
    public static final Map<Integer, SexEnum> keyMap = Maps.newHashMap();
    public static final Map<String, SexEnum> enumMap = Maps.newHashMap();

    static {
        for (SexEnum sexEnum : SexEnum.values()) {
            keyMap.put(sexEnum.id, sexEnum);
            enumMap.put(sexEnum.label, sexEnum);
        }
    }

    private SexEnum(Integer id, String label){
        this.id = id;
        this.label = label;
    }

    /**
     * Returns null for any id other than 0 and 1.
     */
    public static SexEnum getSexWithId(Integer id){
        return keyMap.get(id);
    }

    /**
     * The label must match exactly; an unmatched label returns null.
     */
    public static SexEnum getSexWithLabel(String label) {
        return enumMap.get(label);
    }

    public Integer getId() {
        return this.id;
    }

    public String getLabel() {
        return this.label;
    }

}
