package com.ixtavan.tianxiao.biz.club.constant;

/**
 * The club level reported for an org: NORMAL when it holds no club role.
 */
public enum OrgClubLevel {
    NORMAL(0, ClubRole.UNKNOW_ROLE),
    GOLD(1, ClubRole.GOLD_ROLE),
    PLATINUM(2, ClubRole.PLATINUM_ROLE),
    DIAMOND(3, ClubRole.DIAMOND_ROLE);

    private final Integer code;
    private final ClubRole role;

    OrgClubLevel(Integer code, ClubRole role) {
        this.code = code;
        this.role = role;
    }

    public Integer getCode() {
        return code;
    }

    /** The level code of this club role, NORMAL's for none. */
    public static Integer getCodeByRole(ClubRole role) {
        for (OrgClubLevel level : values()) {
            if (level.role == role) {
                return level.code;
            }
        }
        return NORMAL.code;
    }
}
