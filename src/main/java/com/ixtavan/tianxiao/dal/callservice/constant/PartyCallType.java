package com.ixtavan.tianxiao.dal.callservice.constant;

import java.util.EnumSet;
import java.util.Set;

/**
 * Who calls whom in a call-service call (column call_type): O = org, S = student/user.
 */
public enum PartyCallType {
    O2S(1, "机构呼叫学生"),
    S2O(2, "学生呼叫机构"),
    O2O(3, "机构呼叫机构"),
    S2S(4, "学生呼叫学生");

    private Integer code;
    private String desc;

    PartyCallType(Integer code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public Integer getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /** Types whose caller (subscriber) is an org. */
    public static Set<PartyCallType> getOrgSubsriberType() {
        return EnumSet.of(O2S, O2O);
    }

    /** Types whose called party is an org. */
    public static Set<PartyCallType> getOrgCalledType() {
        return EnumSet.of(S2O, O2O);
    }

    /**
     * The type of the code, or null for null or an unknown code.
     */
    public static PartyCallType getByCode(Integer code) {
        for (PartyCallType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
