package com.ixtavan.tianxiao.dal.push.constant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Role of a message sender or receiver (columns sender_role / receiver_role of tx_message_record).
 * Student side: STUDENT, CONSULT, CLUE. Org side: the org heads (HEADER, id = org number;
 * BRANCH_HEADER) and the cascade (sub) accounts, whose codes are the cascade account types.
 */
public enum MsgUserRole {
    SYSTEM(0, "系统"),
    STUDENT(1, "学员"),
    CONSULT(2, "咨询者"),
    DIRECTOR(3, "主管"),
    STAFF(4, "员工"),
    CLUE(5, "线索"),
    HEADER(6, "校长"),
    BRANCH_HEADER(7, "分校校长");


    private int value;
    private String desc;

    MsgUserRole(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * The role of the code, or null for null or an unknown code.
     */
    public static MsgUserRole getByCode(Integer code) {
        if (code != null) {
            for (MsgUserRole role : values()) {
                if (role.value == code) {
                    return role;
                }
            }
        }
        return null;
    }

    /** STUDENT, CONSULT and CLUE. */
    public static Set<MsgUserRole> getStuUsers() {
        return EnumSet.of(STUDENT, CONSULT, CLUE);
    }

    /** HEADER and BRANCH_HEADER. */
    public static Set<MsgUserRole> getOrgHeadUsers() {
        return EnumSet.of(HEADER, BRANCH_HEADER);
    }

    /** The cascade (sub) account roles. */
    public static Set<MsgUserRole> getCascadeUsers() {
        return EnumSet.of(DIRECTOR, STAFF);
    }

    /** Org heads and cascade accounts. */
    public static Set<MsgUserRole> getOrgUsers() {
        Set<MsgUserRole> set = getOrgHeadUsers();
        set.addAll(getCascadeUsers());
        return set;
    }

    /** The codes of the roles. */
    public static List<Integer> getRoles(Collection<MsgUserRole> roles) {
        List<Integer> list = new ArrayList<>();
        for (MsgUserRole role : roles) {
            list.add(role.value);
        }
        return list;
    }

    public static boolean isStu(Integer code) {
        return getStuUsers().contains(getByCode(code));
    }

    public static boolean isOrg(Integer code) {
        return getOrgUsers().contains(getByCode(code));
    }

    public static boolean isHeader(Integer code) {
        return getOrgHeadUsers().contains(getByCode(code));
    }

    public static boolean isSubOrg(Integer code) {
        return getCascadeUsers().contains(getByCode(code));
    }
}
