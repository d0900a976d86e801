package com.ixtavan.doorgod.enums;

/**
 * The role of a DoorGod user within its client (door_god_user.user_role).
 */
public enum UserRole {

    STUDENT(0);

    private final int role;

    private UserRole(int role) {
        this.role = role;
    }

    public int getRole() {
        return role;
    }
}
