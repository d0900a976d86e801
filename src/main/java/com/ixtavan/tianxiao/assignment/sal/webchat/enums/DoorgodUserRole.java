package com.ixtavan.tianxiao.assignment.sal.webchat.enums;

/**
 * The DoorGod user roles of the assignment sub-system (the same values as doorgod's ClientUserRole).
 */
public enum DoorgodUserRole {

    STUDENT(0), STAFF(1);

    private int role;

    private DoorgodUserRole(int role) {
        this.role = role;
    }

    public int getRole() {
        return role;
    }
}
