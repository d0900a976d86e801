package com.ixtavan.tianxiao.biz.club.constant;

/**
 * The club (VIP) levels of an org as CAS roles: the code is the level of org_vip.vip_level and of the membership
 * goods (grade), the tag the CAS role's tag (prefix sal.club SalConstant.CLUB_ROLE_TAG).
 */
public enum ClubRole {
    UNKNOW_ROLE(0, ""),
    GOLD_ROLE(1, "yunying_jigou_club_gold"),
    PLATINUM_ROLE(2, "yunying_jigou_club_platinum"),
    DIAMOND_ROLE(3, "yunying_jigou_club_diamond");

    private final Integer code;
    private final String tag;

    ClubRole(Integer code, String tag) {
        this.code = code;
        this.tag = tag;
    }

    public Integer getCode() {
        return code;
    }

    public String getTag() {
        return tag;
    }

    /** The role of this CAS tag, UNKNOW_ROLE when none. */
    public static ClubRole getRoleByTag(String tag) {
        for (ClubRole role : values()) {
            if (role != UNKNOW_ROLE && role.tag.equals(tag)) {
                return role;
            }
        }
        return UNKNOW_ROLE;
    }

    /** The role of this level code, UNKNOW_ROLE when none. */
    public static ClubRole getRoleByCode(Integer code) {
        for (ClubRole role : values()) {
            if (role.code.equals(code)) {
                return role;
            }
        }
        return UNKNOW_ROLE;
    }
}
