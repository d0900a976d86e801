package com.ixtavan.tianxiao.consants;

/**
 * Role of a user in a record (user_role columns); the codes match UserRoleEnum.
 */
public enum UserRole {
    TEACHER(0), STUDENT(2), ORGANIZATION(6);

    private final int role;

    UserRole(int role) {
        this.role = role;
    }

    public int getRole() {
        return role;
    }
}
