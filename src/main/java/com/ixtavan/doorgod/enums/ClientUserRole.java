package com.ixtavan.doorgod.enums;

/**
 * The role of a DoorGod user within its client.
 */
public enum ClientUserRole {

    STUDENT(0), STAFF(1);

    private int role;

    private ClientUserRole(int role) {
        this.role = role;
    }

    public int getRole() {
        return role;
    }
}
