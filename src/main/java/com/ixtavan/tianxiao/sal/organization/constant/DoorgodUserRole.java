package com.ixtavan.tianxiao.sal.organization.constant;

/**
 * The role a DoorGod sign-on token carries (door_god_user.user_role).
 */
public enum DoorgodUserRole {
    STUDENT(0), STAFF(1);

    private final int role;

    DoorgodUserRole(int role) {
        this.role = role;
    }

    public int getRole() {
        return role;
    }
}
